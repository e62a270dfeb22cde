package dradadex.util;

/**
 * The user object of a value leaf: the tree shows, and saves, its editor's value.
 */
public class leafNodeDisplayHelper {
	private dispAndEditor editor;

	public leafNodeDisplayHelper(dispAndEditor editor) {
		this.editor = editor;
	}

	public String toString() {
		return editor.getValueString();
	}
}
