// Stand-in for the core banking framework's FileReader (outside code that cannot be had):
// a reader of a file record by record.
package com.torravio.common;

public abstract class FileReader {

	/** El siguiente registro, o null al final del archivo. */
	public abstract Object nextRecord() throws Exception;

	public abstract void close() throws Exception;
}
