/*
 * Acts as the MIDlet entry point that creates the game canvas and keeps two record stores.
 * language holds the chosen language id as a single byte in record 1. score20 holds up to five
 * high-score records, each made of the three UTF strings name, points and mission. loadScores
 * returns every stored row plus one empty row, which saveScores fills with the new entry before
 * sorting by points and writing back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class TimeRiderII extends MIDlet
{
public Display display;
public GameCanvas canvas;//自定义的绘图窗口
public RecordStore recordStore; //记录库，或是数据库，用它来保存所需要的数据。
public byte[] recordBuffer =new byte[1];

public TimeRiderII()
	{
		display = Display.getDisplay(this);//获取此MIDlet的Display对象
		try
		{
			if(canvas == null)
			{
				// GameCanvas receives the MIDlet and its Display; any exception while building it
				// is ignored.
				canvas = new GameCanvas(this, display);
			}
			else
			{
				display.setCurrent(canvas);//如果有了，再次切换回displayable对象
			}
		}
		catch(Exception e)
		{
		}
	}

	public void startApp()
		throws MIDletStateChangeException
	{
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}


//保存游戏中使用什么语言种类
	public final void saveLanguage()
	{
		recordStore = null;//初始化
		// Stored as one signed byte, so the default -1 survives the round trip and loadLanguage
		// reads back -1.
		recordBuffer[0] = (byte)Settings.languageId;//将Settings.languageId转换为byte类型
		try
		{
			recordStore = RecordStore.openRecordStore("language", true);//打开记录库"language"，如果没有则新建。
			if(recordStore.getNumRecords() == 0)//如果该记录库为空，则当方法返回0
			{
				recordStore.addRecord(recordBuffer, 0, recordBuffer.length);//插入新纪录
			}
			else//如果该记录库非空
			{
				recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);//覆盖第一条记录
			}
			recordStore.closeRecordStore();//关闭数据库
		}
		catch(Exception e)
		{
			System.out.println("RMS_language_Save err");
		}
		finally
		{
			// Closes the store again in case the try failed after opening; after a normal close
			// this second call throws and the exception is dropped.
			try
			{
				recordStore.closeRecordStore();//关闭数据库
				
			}
			catch(Exception e)
			{
			}
		}
}

//加载玩这个游戏的语言
	public final void loadLanguage()
	{
		recordStore = null;
		try
		{
			// Opening without create throws when no language store exists, so languageId keeps its
			// current value and only a message is printed.
			recordStore = RecordStore.openRecordStore("language", false);
			if(recordStore == null)
			{
				Settings.languageId = -1;
			}
			else
			{
				recordBuffer = recordStore.getRecord(1);//返回特定的一条记录
				Settings.languageId = recordBuffer[0];
			}
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println("RMS_language_Load err");
		}
		finally
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch(Exception e)
			{
			}
		}
	}


	public final void showAlert(String error)
	{
		Alert alert=new Alert("show alert",error,null,AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		// The alert stays until the user dismisses it, after which the display returns to canvas.
		display.setCurrent(alert, canvas);

	}

	//判断分数记录文件是否存在
	public static boolean hasScoreRecord()
	{
		RecordStore record = null;
		boolean hasRecord = false;
		try
		{
			// Existence is tested by opening without create, which throws when the store is absent
			// and leaves hasRecord false.
			record = RecordStore.openRecordStore("score20", false);
			if(record != null) hasRecord = true;
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				record.closeRecordStore();
			}
			catch(Exception e)
			{
			}
		}
		return hasRecord;
	}

	//加载高的的分数
	public static String[][] loadScores()
	{
		String[][] score = new String[1][3];
		try
		{
			RecordStore record = RecordStore.openRecordStore("score20", true); int count = record.getNumRecords();
			score = null;
			System.gc();
			// One spare row beyond the stored count is left empty for a new entry, so three
			// records give four rows, filled from record IDs 1 to 3.
			score = new String[count + 1][3];
			for(int i = 0; i < count; i++)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(record.getRecord(i + 1));
				DataInputStream dis = new DataInputStream(bais);
				try
				{
					score[i][0] = dis.readUTF();
					score[i][1] = dis.readUTF();
					score[i][2] = dis.readUTF();
				}
				catch(Exception e1)
				{
				}
				try
				{
					dis.close();
				}
				catch(Exception e2)
				{
				}
				try
				{
					bais.close();
				}
				catch(Exception e3)
				{
				}
			}
			record.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println("score load err:" + e);
		}
		return score;
	}

	//保存分数
	public final void saveScores(String[] entry)
	{
		String[][] score = loadScores();
		
		// With no stored scores the only row is also the last, so both branches put the entry into
		// the spare row.
		if(score.length == 1)
		{
			score[0][0] = entry[0];
			score[0][1] = entry[1];
			score[0][2] = entry[2];
		}
		else
		{
			score[score.length - 1][0] = entry[0];
			score[score.length - 1][1] = entry[1];
			score[score.length - 1][2] = entry[2];
		}
		// Exchange sort into descending order of points read as an int, so rows with 120 then 300
		// are swapped; a points value that is not an integer throws out of this method.
		for(int i = 0; i < score.length - 1; i++)
		{
			for(int j = i + 1; j < score.length; j++)
			{
				if(Integer.parseInt(score[i][ 1]) < Integer.parseInt(score[ j][1]))
				{
					String name = score[i][0];
					String points = score[ i][1];
					String mission = score[ i][2];
					score[i][0] = score[j][0];
					score[i][1] = score[j][1];
					score[i][2] = score[j][2];
					score[j][0] = name;
					score[j][1] = points;
					score[j][2] = mission;
				}
			}
		}
		try
		{
			RecordStore record = RecordStore.openRecordStore("score20", true);
			 int count = record.getNumRecords();
			for(int i = 0; i < score.length; i++)
			{
				// Only the five best rows are written, overwriting existing record IDs in order
				// and adding new ones past the stored count; with five stored plus the entry, the
				// lowest of the six is left out.
				if(i >= 5) break;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeUTF(score[i][0]);
				dos.writeUTF(score[i][1]);
				dos.writeUTF(score[i][2]);
				byte[] scoreRecord = baos.toByteArray();
				if(i <= count - 1) record.setRecord(i + 1, scoreRecord, 0, scoreRecord.length);
				else record.addRecord(scoreRecord, 0, scoreRecord.length);
				try
				{
					dos.close();
				}
				catch(Exception e1)
				{
				}
				try
				{
					baos.close();
				}
				catch(Exception e2)
				{
				}
			}
			record.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println("save rms err:" + e);
		}
	}
}
