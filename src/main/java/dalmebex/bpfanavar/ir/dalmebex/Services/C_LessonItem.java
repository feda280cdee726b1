/*
 * Holds its own id and title plus a grade id, grade title and logo URL.
 */
package dalmebex.bpfanavar.ir.dalmebex.Services;

public class C_LessonItem {

    public int Id = 0;
    public String Title = "";
    public int GradeId = 0;
    public String GradeTitle = "";
    public String LogoUrl = "";

}
