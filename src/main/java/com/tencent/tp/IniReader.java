package com.tencent.tp;

import java.util.HashMap;

/**
 * Reads INI text: "[section]" lines open a section, "key=value" lines fill it, and lines starting
 * with ';' or '#' are comments. Names and values are trimmed; a later key replaces an earlier one.
 */
public class IniReader
{
	private HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();

	public void load( String text )
	{
		String section = "";

		for ( String line : text.split( "\r\n|\r|\n" ) )
		{
			line = line.trim();

			if ( line.length() == 0 || line.startsWith( ";" ) || line.startsWith( "#" ) )
				continue;

			if ( line.startsWith( "[" ) && line.endsWith( "]" ) )
			{
				section = line.substring( 1, line.length() - 1 ).trim();
				continue;
			}

			int eq = line.indexOf( '=' );
			if ( eq < 0 )
				continue;

			HashMap<String, String> values = sections.get( section );
			if ( values == null )
			{
				values = new HashMap<String, String>();
				sections.put( section, values );
			}
			values.put( line.substring( 0, eq ).trim(), line.substring( eq + 1 ).trim() );
		}
	}

	/**
	 * Returns null when the section or the key is absent.
	 */
	public String getValue( String section, String key )
	{
		HashMap<String, String> values = sections.get( section );

		if ( values == null )
			return null;

		return values.get( key );
	}
}
