/*
 * A plain holder for one network interface: its name, IP address, mode code and ESSID.
 */
package ObviZa;

public class NetworkIFDescr {

    public String name;
    public String ipAddr;
    public int mode;
    public String essid;
    
    public NetworkIFDescr(String n,String ip,int m,String essid) {
	this.name = n;
	this.ipAddr = ip;
	this.mode = m;
	this.essid = essid;
    }

}
