/*
 * Parses an INI payload into a bugtrace switch and a command string. Callers set version and data,
 * then call parseConfig, which reads the Info section through IniReader and fills bugtraceEnabled
 * and command.
 */
package com.tencent.tp;

import java.io.UnsupportedEncodingException;

public class BugtraceConfig
{
	private boolean bugtraceEnabled;
	public String command;
	public byte[] data;
	public int version;

	public boolean isBugtraceEnabled()
	{
		return this.bugtraceEnabled;
	}

	public boolean parseConfig()
		throws UnsupportedEncodingException
	{
		boolean parsed = false;

		// Only version 1 is parsed; any other version leaves both fields as they were and returns
		// false.
		if ( version == 1 )
		{
			String text = new String( data, "utf-8" );
			IniReader reader = new IniReader();

			reader.load( text );

			String value = reader.getValue( "Info", "EnableBugtrace" );
			
			if ( value != null )
			{
				if ( value.compareTo( "1" ) == 0 )
					bugtraceEnabled = true;
				else
					bugtraceEnabled = false;
			}
			else
			{
				// A missing EnableBugtrace key turns bugtrace on, while a present key enables it
				// only when it is exactly "1".
				bugtraceEnabled = true;
			}

			value = reader.getValue( "Info", "Cmd" );
			if ( value != null )
				command = value;

			parsed = true;
		}

		return parsed;
	}
}
