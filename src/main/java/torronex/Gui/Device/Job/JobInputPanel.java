/*
 * Edits the schedule of a device's job: interval, weekday or day of month, hour, minute and a last
 * valid date. The device constructor finds or creates the job, builds filled selector boxes, lays
 * them out in jbInit and loads the job's values into them through init. save reads the boxes back
 * into the job, raises change flags and stores the job. The interval listener enables only the day
 * box that the chosen interval uses, and save takes the day only from an enabled box.
 */
package torronex.Gui.Device.Job;

import torronex.Gui.Common.MyCalendar.MyDateField;
import torronex.Gui.Device.DeviceSubPanel;

import frontoffice.Database.Communication.Computer;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Service.Job;
import frontoffice.Database.SysPara;
import frontoffice.Database.Toolbox;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class JobInputPanel extends DeviceSubPanel {
	private static final long serialVersionUID = 9108056335784424462L;
	DBFactory factory = null;
	JLabel jLabel3 = new JLabel();
	JobPeriodSelect jCBPeriod = new JobPeriodSelect();
	JFrame frame = null;
	Job job = null;
	JLabel jLabel1 = new JLabel();
	JobWeekDaySelect jobWeekDaySelect1 = new JobWeekDaySelect();
	JobMonthDaySelect jobMonthDaySelect1 = new JobMonthDaySelect();
	JLabel jLabel4 = new JLabel();
	JobHourSelect jobHourSelect1 = new JobHourSelect();
	JLabel jLabel5 = new JLabel();
	JButton jBJobLog = new JButton();
	JobMinuteSelect jobMinuteSelect1 = new JobMinuteSelect();
	JLabel jLabel6 = new JLabel();
	long lockTime = 0;
	private JLabel lblNewLabel;
	private MyDateField rtValidTill;
	private JButton bClearDate;

	/**
	 * Lays out the placeholder-only selectors with no job; init, save and the status button need
	 * the job and frame that only the other constructor sets.
	 */
	public JobInputPanel() {
		super();
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Job getJob() {
		return job;
	}

	public JobInputPanel(JFrame frame, Device device) {
		factory = device.getDBFactory();
		this.frame = frame;

		try {
			// The filled selectors replace the field defaults before jbInit adds components and
			// listeners, so the boxes placed on the panel are these filled ones.
			jobWeekDaySelect1 = new JobWeekDaySelect(true);
			jobMonthDaySelect1 = new JobMonthDaySelect(true);
			jobHourSelect1 = new JobHourSelect(true);
			jobMinuteSelect1 = new JobMinuteSelect(true);
			// Tries the device's job under type 0, then type 1002. A new type-1002 job is created
			// only when both return null, and it is stored at once only for an existing device.
			job = Job.get(device, 0);
			if (job == null) {
				job = Job.get(device, 1002);
			}
			if (job == null) {
				job = factory.createJob();
				job.setType(1002);
				job.setDevice(device);
				job.setName(device.getName());
				job.setComputer(factory.getComputer());
				// These presets change only the boxes, to interval code 1 and weekday value 1; the
				// new job gets no period here.
				jCBPeriod.select(1);
				jobWeekDaySelect1.select(1);
				if (device.exists())
					job.store();
			}
			jbInit();
			init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Places every component at fixed pixel bounds on a null layout. The date label, field and
	 * clear button come from lazy getters, so each is created once.
	 */
	void jbInit() throws Exception {
		this.setLayout(null);
		jLabel3.setFont(new java.awt.Font("Dialog", 0, 13));
		jLabel3.setText("Intervall:");
		jLabel3.setBounds(new Rectangle(29, 17, 150, 22));
		jCBPeriod.setBounds(new Rectangle(29, 41, 150, 22));
		jCBPeriod.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				jCBPeriod_itemStateChanged(e);
			}
		});
		jLabel1.setText("Wochentag:");
		jLabel1.setBounds(new Rectangle(29, 129, 150, 22));
		jobWeekDaySelect1.setBounds(new Rectangle(29, 152, 150, 22));
		jobWeekDaySelect1.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				jobWeekDaySelect1_itemStateChanged(e);
			}
		});
		jobMonthDaySelect1.setBounds(new Rectangle(29, 106, 147, 22));
		jLabel4.setText("Tag:");
		jLabel4.setBounds(new Rectangle(29, 81, 144, 22));
		jobHourSelect1.setBounds(new Rectangle(201, 106, 147, 22));
		jLabel5.setText("Stunde:");
		jLabel5.setBounds(new Rectangle(201, 84, 152, 22));
		jBJobLog.setBounds(new Rectangle(29, 197, 127, 23));
		jBJobLog.setText("Status");
		jBJobLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBJobLog_actionPerformed(e);
			}
		});
		jobMinuteSelect1.setBounds(new Rectangle(201, 152, 147, 22));
		jobMinuteSelect1.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(FocusEvent e) {
				jobMinuteSelect1_focusLost(e);
			}

			public void focusGained(FocusEvent e) {
				jobMinuteSelect1_focusGained(e);
			}
		});
		jLabel6.setText("Minute:");
		jLabel6.setBounds(new Rectangle(201, 134, 145, 18));
		this.add(jLabel3, null);
		this.add(jCBPeriod, null);
		this.add(jLabel1, null);
		this.add(jobWeekDaySelect1, null);
		this.add(jBJobLog, null);
		this.add(jobMonthDaySelect1, null);
		this.add(jLabel5, null);
		this.add(jobHourSelect1, null);
		this.add(jobMinuteSelect1, null);
		this.add(jLabel6, null);
		this.add(jLabel4, null);
		add(getLblNewLabel());
		add(getRtValidTill());
		add(getBClearDate());
	}

	public void init() {
		// A period of 0 or less leaves the boxes as they are. Period 3 keeps only the month-day
		// box enabled, period 2 keeps only the weekday box, and any other period disables both.
		if (job.getPeriod() > 0) {
			jCBPeriod.select(job.getPeriod());
			if (job.getPeriod() == 3) {
				jobWeekDaySelect1.setEnabled(false);
				jobMonthDaySelect1.select(job.getDay());
			} else if (job.getPeriod() == 2) {
				jobWeekDaySelect1.select(job.getDay());
				jobMonthDaySelect1.setEnabled(false);
			} else {
				jobWeekDaySelect1.setEnabled(false);
				jobMonthDaySelect1.setEnabled(false);
			}
			jobHourSelect1.select(job.getHour());
			jobMinuteSelect1.select(job.getMinute());
		}
		// Only a validTill above 1000000 is shown as a date; any other value shows as date 0.
		if (job.getValidTill() > 1000000) {
			getRtValidTill().setDate(job.getValidTill());
		} else {
			getRtValidTill().setDate(0L);
		}

	}

	/**
	 * Each of the three steps has its own try, so store still runs if copying fields or setting
	 * flags fails, and also when isValid is false.
	 */
	public void save() {
		try {
			if (job.isValid()) {
				job.setPeriod(jCBPeriod.getPeriod());
				job.setHour(jobHourSelect1.getHour());
				job.setMinute(jobMinuteSelect1.getMinute());

				// The day comes only from an enabled box. If both boxes are disabled, the job
				// keeps its previous day.
				if (jobWeekDaySelect1.isEnabled()) {
					job.setDay(jobWeekDaySelect1.getDay());
				}
				if (jobMonthDaySelect1.isEnabled()) {
					job.setDay(jobMonthDaySelect1.getMonthDay());
				}
				InetAddress inetAddress = Toolbox.getHost();
				String computerName = inetAddress.getHostName();
				String computerIP = inetAddress.getHostAddress();

				// Reassigns the computer, found by host name and address, only when the name is
				// not localhost; otherwise the job keeps its current computer.
				if (!computerName.equalsIgnoreCase("localhost")) {
					Computer computer = factory.findComputer(computerName,
							computerIP);
					job.setComputer(computer);
				}
				job.setValidTill(getRtValidTill().getDate().getTime());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (job.getDevice() != null) {
				Device.setDevicesChanged(factory, true);
			}
			SysPara.setValue(factory, "JOBS_CHANGED", job.isDirty());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			job.store();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	void jCBPeriod_itemStateChanged(ItemEvent e) {
		// Changing the selection also fires DESELECTED for the old item, so only SELECTED events
		// are handled. Indices 2 and 3 are the week and month entries, whose period codes equal
		// their index.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (jCBPeriod.getSelectedIndex() == 3) {
				jobWeekDaySelect1.setEnabled(false);
				jobMonthDaySelect1.setEnabled(true);
			} else if (jCBPeriod.getSelectedIndex() == 2) {
				jobWeekDaySelect1.setEnabled(true);
				jobMonthDaySelect1.setEnabled(false);
			} else {
				jobWeekDaySelect1.setEnabled(false);
				jobMonthDaySelect1.setEnabled(false);
			}
		}
	}

	public void jobWeekDaySelect1_itemStateChanged(ItemEvent e) {
		e.getStateChange();
	}

	public void jBJobLog_actionPerformed(ActionEvent e) {
		// Opens a modal log dialog sized 400 by 400 pixels after pack, offset 100 pixels right and
		// down from the frame; frame must not be null.
		JobLogDialog d = new JobLogDialog(frame, "Joblog", true, job);
		d.pack();
		d.setSize(400, 400);
		d.setLocation(frame.getX() + 100, frame.getY() + 100);
		d.setVisible(true);
	}

	public void jobMinuteSelect1_focusLost(FocusEvent e) {
		lockTime = System.currentTimeMillis() + 1000;
	}

	public void jobMinuteSelect1_focusGained(FocusEvent e) {
		lockTime = System.currentTimeMillis() + 1000;

	}

	public void selectHour(int hour) {
		jobHourSelect1.select(hour);
	}

	@Override
	public void initComponents() {

	}

	@Override
	public void dataChanged(Object source, int type) {

	}

	@Override
	public void setInActive() {

	}

	@Override
	public void setActive() {

	}

	@Override
	public String getPanelName() {
		return "Job";
	}

	@Override
	public void removeListener() {

	}

	protected JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("Aktiv bis zum:");
			lblNewLabel.setBounds(201, 22, 147, 14);
		}
		return lblNewLabel;
	}

	protected MyDateField getRtValidTill() {
		if (rtValidTill == null) {
			rtValidTill = new MyDateField();
			rtValidTill.setBounds(201, 42, 183, 20);
		}
		return rtValidTill;
	}
	protected JButton getBClearDate() {
		if (bClearDate == null) {
			bClearDate = new JButton("X");
			bClearDate.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Sets the field to epoch time 0, a value init shows as no date because it is
					// not above 1000000.
					getRtValidTill().setDate(new Date(0));
				}
			});
			bClearDate.setMargin(new Insets(2, 2, 2, 2));
			bClearDate.setBounds(388, 42, 29, 20);
		}
		return bClearDate;
	}
}
