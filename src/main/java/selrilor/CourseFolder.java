package selrilor;

/* 教材盘: 含 "教学软件" 的根目录 */
public class CourseFolder {
	final p000 activity;

	public CourseFolder(p000 activity) {
		this.activity = activity;
	}

	String rootPath;
	String canonicalPath;
}
