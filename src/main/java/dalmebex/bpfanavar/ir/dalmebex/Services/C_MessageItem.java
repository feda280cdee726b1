/*
 * Id, title, description, image URL, and a link URL with its own title; strings start empty.
 */
package dalmebex.bpfanavar.ir.dalmebex.Services;

public class C_MessageItem {

    public int Id = 0;
    public String Title = "";
    public String Desc = "";
    public String ImageUrl = "";
    public String LinkUrl = "";
    public String LinkTitle = "";

}
