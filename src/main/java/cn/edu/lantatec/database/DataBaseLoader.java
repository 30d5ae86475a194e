/*
 * Keeps one shared, ordered list of DataBase entries mirrored in a tab-separated list file.
 * loadList fills the list from the file, while addDB and deleteDB change it and rewrite the whole
 * file through writeList. getDB indexes by position, so the file's line order sets each entry's
 * index.
 */
package cn.edu.lantatec.database;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Singleton mode class, the "database.list" file store database 
 * information, one database per line as name and url separated by a tab.
 * 
 * @see cn.edu.lantatec.database.DataBase
 */
public class DataBaseLoader
{
	/**
	 * A relative name, so it is resolved against the process's working directory.
	 */
	public static String listFile = "database.list";
	private static DataBaseLoader instance = null;
	private ArrayList<DataBase> databases = new ArrayList<DataBase>();

	private DataBaseLoader()
	{
	}

	public void addDB(DataBase db) throws IOException
	{
		this.databases.add(db);
		this.writeList();
	}

	public DataBase getDB(int n)
	{
		return databases.get(n);
	}

	public DataBase[] getAll()
	{
		DataBase[] dbs = new DataBase[this.databases.size()];
		return this.databases.toArray(dbs);
	}
	
	/**
	 * Only the first entry with a matching name is removed; when none matches, the file is not
	 * rewritten.
	 */
	public void deleteDB(String name) throws IOException
	{
		for(int i=0; i<this.databases.size(); i++)
		{
			DataBase db = this.databases.get(i);
			if(db.getName().equals(name))
			{
				this.databases.remove(db);
				this.writeList();
				return;
			}
		}
	}

	public String[] getDBName()
	{
		String[] names = new String[this.databases.size()];
		for(int i = 0; i < names.length; i++)
		{
			names[i] = this.databases.get(i).getName();
		}
		return names;
	}
	
	public int getCount()
	{
		return this.databases.size();
	}
	
	public void writeList() throws IOException
	{
		// FileWriter without append truncates the file, so the written list replaces the old one
		// completely.
		FileWriter fw = new FileWriter(DataBaseLoader.listFile);
		BufferedWriter bw = new BufferedWriter(fw);

		for(DataBase db : this.databases)
		{
			bw.write(db.getName() + "\t" + db.getUrl());
			bw.newLine();
		}
		
		bw.close();
	}

	/**
	 * Created on first call; loadList can also create it.
	 */
	public static DataBaseLoader getInstance()
	{
		if(DataBaseLoader.instance == null)
		{
			DataBaseLoader.instance = new DataBaseLoader();
		}
		return DataBaseLoader.instance;
	}

	public static String[] loadList() throws FileNotFoundException, IOException
	{
		File f = new File(DataBaseLoader.listFile);
		// A missing file returns no names and leaves the in-memory list unchanged.
		if(!f.exists()) return new String[0];
		
		FileReader fr = new FileReader(DataBaseLoader.listFile);
		BufferedReader br = new BufferedReader(fr);
		String line = null;
		if(instance == null) instance = new DataBaseLoader();
		
		instance.databases.clear();
		try
		{
			while((line = br.readLine()) != null)
			{
				// Trimming also strips leading and trailing tabs, and blank lines are skipped.
				line = line.trim();
				if(line.isEmpty()) continue;
				String [] s = line.split("\t");
				// The entries are only held in memory, so the file is not rewritten while it is
				// read; a line without a tab makes s[1] throw.
				instance.databases.add(new DataBase(s[0], s[1]));
			}
		}
		finally
		{
			br.close();
		}
		
		// Names come back in file order, matching the indexes getDB accepts.
		String [] names = new String [instance.getCount()];
		for(int i=0; i<instance.getCount(); i++)
		{
			names[i] = instance.getDB(i).getName();
		}
		
		return names;
	}
}
