/*
 * User record holding a personal id string plus numeric city and grade ids.
 */
package dalmebex.bpfanavar.ir.dalmebex.WebServices;

public class C_UserItem {

    public String personalId = "";
    public int cityId = 0;
    public int gradeId = 0;

}
