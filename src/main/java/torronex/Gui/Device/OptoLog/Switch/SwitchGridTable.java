/*
 * Shows an OptoLog device's switch records in a 17-column grid with two header rows, and exports
 * that grid as an HTML table to a file or to the system clipboard. The device constructor copies
 * the device's switch list and load names, then init builds the grid: initHeader fills and spans
 * the header rows, and getStringValue turns each record into one timestamp column plus a
 * count/time column pair for each of eight loads. The no-argument constructor takes the initEmpty
 * path instead, which builds the same layout with 50 rows whose 48 data rows hold empty text. On
 * the device path, a right-click popup and the C key lead through actionPerformed or keyPressed to
 * copyToClipboard or saveToFile. Both exports read back what the grid cells hold, not the record
 * list.
 */
package torronex.Gui.Device.OptoLog.Switch;

import torronex.Device.OptoLog.LoadName;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.SwitchData;
import torronex.Gui.Common.HTMLFileFilter;
import torronex.Gui.Common.grid.CellSpan;
import torronex.Gui.Common.grid.CellStyle;
import torronex.Gui.Common.grid.DefaultCellStyle;
import torronex.Gui.Common.grid.DefaultSpanModel;
import torronex.Gui.Common.grid.DefaultStyleModel;
import torronex.Gui.Common.grid.JGrid;
import torronex.Tools.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Grid tabelle
 *
 */
public class SwitchGridTable extends JPanel implements ClipboardOwner, KeyListener, ActionListener {

	private static final long serialVersionUID = 7540951323689315007L;
    /**
     * Replaced by each call to init or initEmpty, so every other method works on the most recently
     * built grid.
     */
    JGrid grid = null;   
    CellStyle style = null;
    /**
     * One style instance is shared by all 34 header cells, so changing it after init changes every
     * header cell at once.
     */
    int rowCount = 50;
    /**
     * Stays null on the no-argument path, which is what makes getStringValue return empty text
     * there.
     */
    ArrayList<SwitchData> valueList = null; 
    BorderLayout borderLayout1 = new BorderLayout();
    LoadName loadName = null;
    public JPopupMenu popUpMenu = null;
    /**
     * Supplies the header captions and menu labels looked up by key.
     */
    static ResourceBundle res    = ResourceBundle.getBundle("res.Gui.Device.OptoLog.Res");
    
    /**
     * The grid built here is discarded when initEmpty builds its own.
     */
    public SwitchGridTable()
    {
        grid =  new JGrid(rowCount, 17);   
        style = new DefaultCellStyle();
        initEmpty();
    }
    
    /**
     * Each record becomes one grid row below the two header rows.
     */
    public SwitchGridTable(OptoLogDevice device)
    {
        // Example: 10 switch records give 12 grid rows, and rows 2..11 map to records 0..9.
        rowCount = device.switchData().size()+2;
        // Works on a copy of the list, so later changes to the device's list object do not shift
        // grid rows.
        valueList = new ArrayList<SwitchData>(device.switchData());
        loadName = device.getLoadName();
        // The key listener and popup are attached only on this path, so the empty table offers no
        // copy or save.
        this.addKeyListener(this);
        init();
        initPopup();
    }
    
    /**
     * The fields rowCount, valueList and loadName must already be set, because the header and cell
     * text are read from them here.
     */
    public void init()
    {
        grid =  new JGrid(rowCount, 17);   
        style = new DefaultCellStyle();
        initHeader();
        // Grid row i shows record i-2, because rows 0 and 1 hold the header.
        for (int i = 2 ; i < rowCount; i++)
        {
            for (int k = 0; k < 17; k++)
            {
               grid.setValueAt(getStringValue(i-2,k), i,k);
            }   
        }
       
        
        // Only the two header rows get the grey centred style; data rows keep the grid's default
        // style.
        DefaultStyleModel styleModel = grid.getStyleModel();
        style.setHorizontalAlignment(SwingConstants.CENTER);
        style.setVerticalAlignment(SwingConstants.CENTER);
        style.setBackgroundColor(Color.LIGHT_GRAY); 
        for (int i = 0; i < 2; i++)
        {
          for (int k = 0; k < 17; k++)
          {
                styleModel.setCellStyle(style, i,k);
          }
        }
        this.setLayout(borderLayout1);
        JScrollPane scrollPane = new JScrollPane(grid);
        // Asks the scroll pane for the grid's maximum size as its viewport, so the pane grows as
        // far as the layout allows.
        grid.setPreferredScrollableViewportSize(grid.getMaximumSize());
        this.add(scrollPane, BorderLayout.CENTER);
    }
    
    /**
     * Same build as init, but setLayout comes first; with valueList null, every data cell gets
     * empty text.
     */
    public void initEmpty()
    {
    	
    	this.setLayout(borderLayout1);
        grid =  new JGrid(rowCount, 17);   
        style = new DefaultCellStyle();
        initHeader();
        for (int i = 2 ; i < rowCount; i++)
        {
            for (int k = 0; k < 17; k++)
            {
               grid.setValueAt(getStringValue(i-2,k), i,k);
            }   
        }
       
        DefaultStyleModel styleModel = grid.getStyleModel();
        style.setHorizontalAlignment(SwingConstants.CENTER);
        style.setVerticalAlignment(SwingConstants.CENTER);
        style.setBackgroundColor(Color.LIGHT_GRAY); 
        for (int i = 0; i < 2; i++)
        {
          for (int k = 0; k < 17; k++)
          {
                styleModel.setCellStyle(style, i,k);
          }
        }
        
        JScrollPane scrollPane = new JScrollPane(grid);
        grid.setPreferredScrollableViewportSize(grid.getMaximumSize());
        this.add(scrollPane, BorderLayout.CENTER);

    }
    
    /**
     * Maps a record index and grid column to cell text. Column 0 is the timestamp, and columns
     * 1..16 are a count/time pair for each load.
     */
    public String getStringValue(int row, int column)
    {
    	String ret = "";
    	if (valueList != null)
    	{
    		// Throws if row is outside the copied list; the row loops in init and initEmpty stay
    		// inside it because rowCount is the list size plus two.
    		SwitchData r = valueList.get(row);
    		if (column == 0)
    		{
    		  ret = Toolbox.getTimeString(r.getTime());
    		}
    		else
    		{
    		  // Example: column 5 gives c = 2 and is odd, so it shows load index 2's switch count;
    		  // column 6 also gives c = 2 and is even, so it shows that load's switch time.
    		  int c = (column-1)/2;
    		  if (column%2 != 0)
    			  ret = ""+ r.switchStates().get(c).getSwitchCount();
    		  else
    			  ret = ""+ r.switchStates().get(c).getSwitchTime();
    		  // A stored value of -1 is shown as an empty cell, whether it is a count or a time.
    		  if (ret.equalsIgnoreCase("-1")) // Nicht eingeschaltet
    			  ret = "";
    		}
    	}
    	return ret;
    }
    
    
    /**
     * Builds both header rows, sets the column widths and merges each load caption over its count
     * and time columns.
     */
    public void initHeader()
    {
        String[][] columnNames = new String[2][17];
        columnNames[0][0]    = "";
        columnNames[0][1]    = res.getString("verbraucher") + " 1";
        columnNames[0][2]    = "";
        columnNames[0][3]    = res.getString("verbraucher") + " 2";
        columnNames[0][4]    = "";
        columnNames[0][5]    = res.getString("verbraucher") + " 3";
        columnNames[0][6]    = "";
        columnNames[0][7]    = res.getString("verbraucher") + " 4";
        columnNames[0][8]    = "";
        columnNames[0][9]    = res.getString("verbraucher") + " 5";
        columnNames[0][10]   = "";
        columnNames[0][11]   = res.getString("verbraucher") + " 6";
        columnNames[0][12]   = "";
        columnNames[0][13]   = res.getString("verbraucher") + " 7";
        columnNames[0][14]   = "";
        columnNames[0][15]   = res.getString("verbraucher") + " 8";
        columnNames[0][16]   = "";
        
        
        columnNames[1][0]  = res.getString("zeit");
        columnNames[1][1]  = res.getString("anzahl") + " K1";
        columnNames[1][2]  = res.getString("zeit")   + " K1";
        columnNames[1][3]  = res.getString("anzahl") + " K2";
        columnNames[1][4]  = res.getString("zeit")   + " K2";
        columnNames[1][5]  = res.getString("anzahl") + " K3";
        columnNames[1][6]  = res.getString("zeit")   + " K3";
        columnNames[1][7]  = res.getString("anzahl") + " K4";
        columnNames[1][8]  = res.getString("zeit")   + " K4";
        columnNames[1][9]  = res.getString("anzahl") + " K5";
        columnNames[1][10]  = res.getString("zeit")  + " K5";
        columnNames[1][11] = res.getString("anzahl") + " K6";
        columnNames[1][12] = res.getString("zeit")   + " K6";
        columnNames[1][13] = res.getString("anzahl") + " K7";
        columnNames[1][14] = res.getString("zeit")   + " K7";
        columnNames[1][15] = res.getString("anzahl") + " K8";
        columnNames[1][16] = res.getString("zeit")   + " K8";
     
        // When a device supplies load names, they replace the numbered default captions above each
        // pair; the even columns stay empty because the span covers them.
        if (loadName != null)
        {
           columnNames[0][1] = loadName.getName(0); 
           columnNames[0][3] = loadName.getName(1); 
           columnNames[0][5] = loadName.getName(2); 
           columnNames[0][7] = loadName.getName(3); 
           columnNames[0][9] = loadName.getName(4); 
           columnNames[0][11] = loadName.getName(5); 
           columnNames[0][13] = loadName.getName(6); 
           columnNames[0][15] = loadName.getName(7); 
        }
        // Widths in pixels: one wide timestamp column, then alternating count and time widths for
        // the eight pairs.
        final int TIMESTAMP = 90;
        final int COUNT = 70;
        final int TIME = 50;
        
        grid.setColumnWidth(0, TIMESTAMP);
        grid.setColumnWidth(1, COUNT);
        grid.setColumnWidth(2, TIME);
        grid.setColumnWidth(3, COUNT);
        grid.setColumnWidth(4, TIME);
        grid.setColumnWidth(5, COUNT);
        grid.setColumnWidth(6, TIME);
        grid.setColumnWidth(7, COUNT);
        grid.setColumnWidth(8, TIME);
        grid.setColumnWidth(9, COUNT);
        grid.setColumnWidth(10, TIME);
        grid.setColumnWidth(11, COUNT);
        grid.setColumnWidth(12, TIME);
        grid.setColumnWidth(13, COUNT);
        grid.setColumnWidth(14, TIME);
        grid.setColumnWidth(15, COUNT);
        grid.setColumnWidth(16, TIME);

      
        for ( int i = 0; i < 2; i++)
          for ( int k = 0; k < 17; k++)
            grid.setValueAt(columnNames[i][k],i,k);
        
        DefaultSpanModel spanModel =grid.getSpanModel();

        // Each load name spans its count and time columns
        for (int i = 1; i < 16; i +=2)
        {
        	// Spans start at row 0, columns 1, 3, ..., 15, each covering 1 row and 2 columns,
        	// which makes eight merged caption cells.
        	CellSpan span = new CellSpan( 0, i, 1, 2);
        	spanModel.addSpan(span);
        }
    }

    public void lostOwnership(Clipboard c, Transferable t)
    {
    }
    
    /**
     * Dispatches the popup menu's action commands set in initPopup; any other command is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        String s = e.getActionCommand();
  	  
        if (s.equals("copy")) // Kopieren
        {
    	  copyToClipboard();
       
        }
        else if (s.equals("save")) // Alles speichern
        {
            saveToFile();
        }
     }

    /**
     * Nothing is written if the dialog is cancelled or closed.
     */
    public void saveToFile()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(res.getString("speichern"));
        HTMLFileFilter filter = new HTMLFileFilter();
        chooser.setFileFilter(filter);
        int returnVal = chooser.showSaveDialog(this);
        
        if  ( returnVal == JFileChooser.APPROVE_OPTION) 
        {
           writeFile(chooser.getSelectedFile().getAbsolutePath());
        }
      } 
    /**
     * Builds the whole HTML table in one string and writes it in one call; any exception is only
     * printed, so callers get no failure signal.
     */
    protected void writeFile(String fileName)
    {
    	try
    	{
    	   // The .html suffix is added only when the path contains no dot at all.
    	   if (fileName.indexOf(".") < 0)
    	     fileName += ".html";
    	   
		   OutputStreamWriter f = Toolbox.getFileWriter(fileName);
		   String text = "";
	       String t = null; 
		   String subText = "";
		   
		   SimpleDateFormat sdf = getSimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		
		   text += "<TABLE border=1>\r\n";
		   
		   // One empty cell above the time column, then one COLSPAN=2 cell for each load, taken
		   // from the odd columns of row 0 where the captions sit.
		   text += "<TR><TD></TD>";
		   for (int k = 0; k < 8; k++)
		   {
	        text += "<TD COLSPAN=2>" + grid.getValueAt(0,k*2+1) + "</TD>";
		   }
	       
		   text += "</TR>\r\n";
		   text += "<TR>";
	       // The second header row is written cell by cell, all 17 columns.
	       for (int k = 0; k < 17; k++)
	       {
	          text += "<TD>" + grid.getValueAt(1,k) + "</TD>";
	       }
	       text += "</TR>\r\n";

		   
		  Object o = null;
		  // Exports the cells' current contents, starting below the header rows.
		  for (int i = 2; i < grid.getRowCount(); i++)
		  {
			 
			 subText = "<TR>";
			 for (int k = 0; k < 17; k++)
			 {
			   o = grid.getValueAt(i, k);
		       if (o != null)
			   {
		    	      // Date cell values are written in day.month.year hour:minute:second form,
		    	      // other non-null values through toString, and null as an empty cell.
		    	      if (o instanceof Date)
		    	      {
		    	    	 t = sdf.format( ((Date)o));
		    	      }
		    	      else
		    	         t = o.toString(); 
			   }
			   else
				   t = "";
			   
			   subText += "<TD>" + t +"</TD>";
			 }
			 
			 subText += "</TR>\r\n";
			 text += subText;
		  }
		 
		  text +=  "</TABLE>\r\n";
		   
		  // Closed only after a successful write; the close call is skipped when an exception is
		  // thrown earlier.
		  f.write(text);
		  f.flush();
		  f.close();
    	}
        catch (Exception e)
        {
     	 e.printStackTrace();
        }
    }
    
    /**
     * Produces the same HTML text as writeFile, but passes it to the clipboard as a plain string
     * selection with this panel as owner.
     */
    public void copyToClipboard()
    {
        Clipboard c = getToolkit().getSystemClipboard();
        String text = "";
        String t = null;
        String subText = "";
        
        SimpleDateFormat sdf = getSimpleDateFormat("dd.MM.yyyy HH:mm:ss");
     
        text += "<TABLE border=1>\r\n";
        
          
        text += "<TR><TD></TD>";
        for (int k = 0; k < 8; k++)
        {
         text += "<TD COLSPAN=2>" + grid.getValueAt(0,k*2+1) + "</TD>";
        }
        
        text += "</TR>\r\n";
        text += "<TR>";
        for (int k = 0; k < 17; k++)
        {
          text += "<TD>" + grid.getValueAt(1,k) + "</TD>";
        }
        text += "</TR>\r\n";
        
        
        Object o = null;
         
         for (int i = 2; i < grid.getRowCount(); i++)
         {
            
            subText = "<TR>";
            for (int k = 0; k < 17; k++)
            {
              o = grid.getValueAt(i, k);
              if (o != null)
              {
               	      if (o instanceof Date)
               	      {
               	    	 t = sdf.format( ((Date)o));
               	      }
               	      else
               	         t = o.toString(); 
         	   }
         	   else
         		   t = "";
              
              subText += "<TD>" + t +"</TD>";
            }
            
            subText += "</TR>\r\n";
            text += subText;
         }
         
         text +=  "</TABLE>\r\n";
       
        // lostOwnership does nothing, so losing the clipboard to another program needs no cleanup.
        StringSelection s = new StringSelection(text);
        c.setContents(s, this);
    } 
    
    /**
     * Builds a new formatter for each call, so each export uses its own instance.
     */
    protected static SimpleDateFormat getSimpleDateFormat(String format)
	 {
		  SimpleDateFormat sdf = null;
		  sdf = new SimpleDateFormat(format);
		  sdf.setCalendar(Calendar.getInstance());
		  return sdf;
	 }
    public void keyPressed(KeyEvent e)
    {
        // Any press of the C key copies, because no modifier keys are checked; it fires only while
        // this panel has key focus.
        if (e.getKeyCode() == KeyEvent.VK_C)
        {
          copyToClipboard();
        }	
    }
    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }
    
    /**
     * Both items send their command to actionPerformed on this panel.
     */
    public void initPopup()
    {
  	  popUpMenu = new JPopupMenu();
      JMenuItem m1 = new JMenuItem(res.getString("kopieren"));
      m1.setActionCommand("copy");
      m1.addActionListener(this);
      
      JMenuItem m2 = new JMenuItem(res.getString("speichern"));
      m2.addActionListener(this);
      m2.setActionCommand("save");
      popUpMenu.add(m1);
      popUpMenu.add(m2);
      grid.add(popUpMenu);
      
      grid.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e)
        {
          // Only a press of the third mouse button opens the menu, at the click point within the
          // component that got the event.
          if ((e.getModifiers() & InputEvent.BUTTON3_MASK) ==
              InputEvent.BUTTON3_MASK)
          {  
            popUpMenu.show((Component)e.getSource(),
                         e.getX(), e.getY());

          }
        }
      });
      
    }
    
    
}
