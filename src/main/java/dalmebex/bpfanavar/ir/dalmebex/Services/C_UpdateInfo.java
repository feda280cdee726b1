/*
 * Update descriptor with an integer Version plus title, description and download URL strings.
 */
package dalmebex.bpfanavar.ir.dalmebex.Services;

public class C_UpdateInfo {

    public String Title = "";
    public int Version = 0;
    public String Desc = "";
    public String DownloadUrl = "";

}
