package selrilor;

import java.util.ArrayList;

/* 页项: 一道题. type 71 ('G') 选择题, 72 ('H') 填空题 */
public class PageEntry {
	final AppState owner;

	public PageEntry(AppState appState) {
		owner = appState;
	}

	int type;
	int mode;			/* 图片方式, 见 AppState.loadAnimation */
	int optionInfo;		/* 选项数 << 8 | 正确选项序号 */
	ArrayList sounds = new ArrayList();	/* 声音表序号 */
	ArrayList images = new ArrayList();		/* 图片表序号 */
	String text;		/* 题目 */
	String answer;		/* 'H': 答案; 'G': 以 tab 分隔的选项 */
}
