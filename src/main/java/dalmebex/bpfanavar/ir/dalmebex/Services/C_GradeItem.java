/*
 * Public id and title holder, initialised to zero and an empty string.
 */
package dalmebex.bpfanavar.ir.dalmebex.Services;

public class C_GradeItem {

    public int Id = 0;
    public String Title = "";

}
