/*
 * One downloadable item tied to a lesson by id and title. Duration and PublishDate are plain
 * strings, while FileSize and SeenCount are ints.
 */
package dalmebex.bpfanavar.ir.dalmebex.Services;

public class C_Movie {

    public int Id = 0;
    public int LessonId = 0;
    public String LessonTitle = "";
    public String Title = "";
    public String Desc = "";
    public String Duration = "";
    public String Publisher = "";
    public String PublishDate = "";
    public int FileSize = 0;
    public String LogoUrl = "";
    public String DownloadLink = "";
    public int SeenCount = 0;

}
