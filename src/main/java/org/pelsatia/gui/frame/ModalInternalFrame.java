package org.pelsatia.gui.frame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * <p>Description : This class implements a modal internal frame for your desktop pane. 
 * To use it, simply call the constructor with the parentInternalFrame of the 
 * internal frame you want to be in a modal state and the frame content.
 * </p>
 */
public class ModalInternalFrame extends JInternalFrame
{

	/**
	 * While this frame is shown, a transparent glass pane on the parent swallows its mouse input
	 * and the parent's vetoable changes are refused.
	 */
	public ModalInternalFrame(String title, JInternalFrame parentInternalFrame, JComponent content)
	{
		// set title
		super(title);

		// add this frame to the parent's desktop pane
		this.parentInternalFrame = parentInternalFrame;
		if (this.parentInternalFrame != null)
		{
			this.parentInternalFrame.getDesktopPane().add(this);
		}

		// set content
		this.getContentPane().add(content);

		// Someone has to intercept mouse events : a glass pane.
		this.glass = new JPanel();
		this.glass.setOpaque(false);
		// An empty adapter still makes the glass pane a mouse target, so events stop there instead
		// of reaching the parent's components.
		MouseInputAdapter adapter = new MouseInputAdapter()
		{
		};
		this.glass.addMouseMotionListener(adapter);
		this.glass.addMouseListener(adapter);
		// Shown only together with this frame, through setVisible.
		glass.setVisible(false);

		// Without a parent there is nothing to block.
		if (parentInternalFrame == null)
		{
			return;
		}

		// Move the glass pane to the parent internal frame
		parentInternalFrame.setGlassPane(glass);

		// Deselect the parent internal frame
		try
		{
			parentInternalFrame.setSelected(false);
		}
		catch (PropertyVetoException ex)
		{
		}

		// Handle vetoable changes in the parent internal frame
		parentInternalFrame.addVetoableChangeListener(new VetoableChangeListener()
		{
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
			{
				// Refuses every vetoable change of the parent, such as selection or closing, while
				// this frame is visible. The first change after it is hidden removes the listener,
				// so the lock is released once.
				if (ModalInternalFrame.this.isVisible())
				{
					throw new PropertyVetoException("Pas touche !", evt);
				}
				else
				{
					ModalInternalFrame.this.parentInternalFrame.removeVetoableChangeListener(this);
				}
			}
		});
	}

	protected JInternalFrame parentInternalFrame;

	protected JPanel glass;

	public JInternalFrame getParentInternalFrame()
	{
		return parentInternalFrame;
	}

	public void setParentInternalFrame(JInternalFrame par)
	{
		this.parentInternalFrame = par;
	}

	@Override
	public boolean isVisible()
	{
		return super.isVisible();
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Toggled before the frame itself, so the parent is blocked as soon as this frame appears.
		if (this.glass != null)
		{
			this.glass.setVisible(visible);
		}

		super.setVisible(visible);

		// Activate the parent frame
		if (this.parentInternalFrame != null)
		{
			try
			{
				// Runs on show and on hide. On show the veto listener refuses it and the exception
				// is ignored, so it only takes effect on hide.
				this.parentInternalFrame.setSelected(true);
			}
			catch (PropertyVetoException ex)
			{
			}
		}
	}

}
