/*
 * Serializable description of one file task: name, path, offset and size, URL, MD5, compression
 * flag and type. It has getters, single-field setters for URL and MD5, and two methods that fill
 * all fields at once.
 */
package com.tencent.tp;

import java.io.Serializable;

public final class TaskRecord
	implements Serializable
{
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	String md5;
	String name;
	long offset;
	String path;
	long size;
	boolean compressed;
	long timestamp;
	int type;
	String url;
	/**
	 * A fixed serial ID keeps records serialized earlier readable after compatible class changes.
	 */
	private static final long serialVersionUID = 8510052240499217260L;

	public TaskRecord()
	{
		this.name = null;
		this.path = null;
		this.offset = 0L;
		this.size = 0L;
		this.compressed = false;
		this.timestamp = 0L;
		this.type = 0;
		this.md5 = null;
		this.url = null;
	}

	/**
	 * type selects how fields are filled: TYPE_ONE uses setAll, TYPE_TWO uses assignAll, and any
	 * other value leaves the fields at Java defaults (null, 0, false) with only type set.
	 */
	public TaskRecord( String name,  String path, long offset, long size,  String url, 
			 String md5, boolean compressed, int type )
	{
		this.type = type;

		if ( type == TYPE_ONE )
			setAll(name, path, offset, size, url, md5, compressed);
		else if ( type == TYPE_TWO )
			assignAll(name, path, offset, size, url, md5, compressed);

		this.type = type;
	}

	public long getSize()
	{
		return this.size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Also resets timestamp to 0, so refilling a record discards any earlier timestamp.
	 */
	public void setAll( String name,  String path, long offset, long size,
			String url,  String md5, boolean compressed) {
		this.name = name;
		this.path = path;
		this.md5 = md5;
		this.url = url;
		this.offset = offset;
		this.size = size;
		this.compressed = compressed;
		this.timestamp = 0L;
	}

	public long getOffset()
	{
		return this.offset;
	}

	public void setMd5(String md5)
	{
		this.md5 = md5;
	}

	/**
	 * Performs the same assignments as setAll, including the timestamp reset to 0.
	 */
	public void assignAll( String name,  String path, long offset, long size,
			 String url,  String md5, boolean compressed)
	{
		this.name = name;
		this.path = path;
		this.md5 = md5;
		this.url = url;
		this.offset = offset;
		this.size = size;
		this.compressed = compressed;
		this.timestamp = 0L;
	}

	public String getMd5()
	{
		return this.md5;
	}

	public String getPath()
	{
		return this.path;
	}

	public String getUrl()
	{
		return this.url;
	}

	public String getName()
	{
		return this.name;
	}

	public int getType()
	{
		return this.type;
	}
}
