package datalogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * The debug-mode window that Main opens instead of starting the service: its one button starts
 * the service.
 */
public class ServiceStarter extends JFrame
{
	public JButton startButton;

	public ServiceStarter()
	{
		super("Data Logger Service");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		startButton = new JButton("Start Service");
		startButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Main.startService();
			}
		});
		getContentPane().add(startButton);
	}
}
