#!/bin/sh
# Builds home/lib, the native libraries that ObviZa.IFUtils loads: the stand-in
# libifacemgr.so (stubs/ifacemgr/ifacemgr.c) and Debian's wireless library
# (package libiw30) under the names libiw.so.25 and libiw.so.
# Argument: the JDK home, for the JNI headers.
set -e
mkdir -p home/lib
gcc -shared -fPIC -Wall -O2 -I"$1/include" -I"$1/include/linux" \
    -o home/lib/libifacemgr.so stubs/ifacemgr/ifacemgr.c
iw=$(dpkg -L libiw30 | grep 'libiw\.so\.30$' | head -n 1)
cp "$iw" home/lib/libiw.so.25
cp "$iw" home/lib/libiw.so
