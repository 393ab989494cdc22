/*
 * Defines the callbacks a single copy reports through, with T naming the copy; FileTools.copyFile
 * passes the destination path as T.
 */
package f.x.api;

/**
 * 文件拷贝进度回调
 */
public interface CopyFileListener<T> {
	/** 开始拷贝，size为文件总大小 */
	void onCreate(int size, T id);

	/** size为本次写入的字节数 */
	void update(long size, T id);

	void onFinish(T id);

	void onError(T id);
}
