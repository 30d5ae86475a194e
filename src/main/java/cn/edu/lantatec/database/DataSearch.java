package cn.edu.lantatec.database;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to search databases with a keyword.
 */
public class DataSearch
{
	/**
	 * specify which databases the search is against
	 * like : 100101000, 1 - search, 0 - not 
	 */
	private String databases = "";
	
	/**
	 * the keyword that the search uses
	 */
	private String keyword = "";
	
	public DataSearch()
	{
	}
	
	public DataSearch(String databases, String keyword)
	{
		this.databases = databases;
		this.keyword = keyword;
	}

	public String getDatabases()
	{
		return databases;
	}

	public void setDatabases(String databases)
	{
		this.databases = databases;
	}
	
	public String getKeyword()
	{
		return keyword;
	}
	
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}
	
	/**
	 * Search the keyword in many online databases
	 * use the default web browser
	 * 
	 * @throws URISyntaxException the URI maybe not correct
	 */
	public void search() throws URISyntaxException
	{
		DataBase db;
		Desktop desk = Desktop.getDesktop();
		
		for(int i=0; i<databases.length(); i++)
		{
			char c = databases.charAt(i);
			if(c == '1')
			{
				// The i-th character maps to the i-th loaded database, so the flag string must
				// follow the loader's order and be no longer than its list.
				db = DataBaseLoader.getInstance().getDB(i);
				try
				{	
					// The keyword is encoded before it is appended to the URL, so characters not
					// allowed in a URI, such as spaces, do not stop the search.
					desk.browse(new URI(db.getUrl() + URLEncoder.encode(keyword, "UTF-8")));
				}
				catch(IOException ex)
				{
					// A browser failure for one database is logged and the other selected
					// databases are still opened.
					Logger.getLogger(DataSearch.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}
}
