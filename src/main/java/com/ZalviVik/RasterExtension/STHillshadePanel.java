/*
 * Lays out a hillshade sun picker at fixed positions, with the layout manager removed: an
 * STHillshadeControl on the right and spinners for direction and elevation on the left. Spinner
 * changes flow into the control through MySpinnerListener. The panel's setters, which the control
 * calls after a drag, update both the control and the matching spinner, and the getters read the
 * angles back from the control.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Settings.STSpinner;
import com.ZalviVik.Settings.STSpinnerListener;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class STHillshadePanel extends JPanel {
	/**
	 * Forwards a spinner's value to the control; the Direction flag chooses the sun direction when
	 * true and the elevation angle otherwise.
	 */
	private class MySpinnerListener implements STSpinnerListener {
		private STSpinner MySpinner = null ;
		private boolean Direction = false;

		public MySpinnerListener(STSpinner New, boolean NewDirection) {
			MySpinner = New ;
			Direction = NewDirection;
		}

		public void StateChanged() {
			// Guard against re-entrant updates while a change is being applied
			if (NumBlocks == 0) {
				NumBlocks++;

				double Value = MySpinner.GetValue();

				if (Direction) {
					HillshadeControl.SetSunDirection(Value) ;
				} else {
					HillshadeControl.SetSunElevationAngle(Value) ;
				}
				NumBlocks--;
			}
		}
	}
	
	private STHillshadeControl HillshadeControl = null ;
	/**
	 * Shared by both listeners: while one is applying a value, any change reported by either
	 * spinner is skipped.
	 */
	private int NumBlocks = 0 ;

	public STHillshadePanel() {
		JLabel TheLabel ;
		
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(null);
		setBounds(10, 10, 490, 150);

		HillshadeControl = new STHillshadeControl() ;
		HillshadeControl.setBorder(BorderFactory.createEtchedBorder());
		// 132 pixels: the 128-pixel square whose centre the control uses for the sun, plus room
		// for the 2-pixel inset and border.
		HillshadeControl.setPreferredSize(new Dimension(128 + 4, 128 + 4));
		HillshadeControl.setLayout(null);
		HillshadeControl.setBounds(300, 10, 128 + 4, 128 + 4);
		add(HillshadeControl);

		TheLabel = STGUIUtil.NewLabel(50, 20, 100, 40, "Direction: ");
		TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(TheLabel);

		SunDirectionSpinner2 = new STSpinner();
		SunDirectionSpinner2.setBounds(150, 20, 60, 40);
		add(SunDirectionSpinner2);
		// The direction spinner runs from 0 to 360 and the elevation spinner from 0 to 100, both in
		// steps of 1 and starting at 0. The control's own default angles are not copied into them.
		SunDirectionSpinner2.Setup(0.0, 0.0, 360.0, 1.0, "000");
		SunDirectionSpinner2.addChangeListener(new MySpinnerListener(SunDirectionSpinner2, true));

		TheLabel = STGUIUtil.NewLabel(50, 90, 100, 40, "Elevation Angle: ");
		TheLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(TheLabel);

		SunElevationAngleSpinner2 = new STSpinner();
		SunElevationAngleSpinner2.setBounds(150, 90, 60, 40);
		add(SunElevationAngleSpinner2);
		SunElevationAngleSpinner2.Setup(0.0, 0.0, 100.0, 1.0, "000");
		SunElevationAngleSpinner2.addChangeListener(new MySpinnerListener(SunElevationAngleSpinner2, false));
    }
	
	/**
	 * Called by the control after a drag as well as from outside, so the control and the spinner
	 * show the same value.
	 */
	public void SetSunDirection(double SunDirection) {
		HillshadeControl.SetSunDirection(SunDirection);
		SunDirectionSpinner2.SetValue(SunDirection);
	}
	
	public double GetSunDirection() {
		return HillshadeControl.GetSunDirection() ;
	}
	
	public void SetSunElevationAngle(double SunElevationAngle) {
		HillshadeControl.SetSunElevationAngle(SunElevationAngle) ;
		SunElevationAngleSpinner2.SetValue(SunElevationAngle);
	}

	public double GetSunElevationAngle() {
		return HillshadeControl.GetSunElevationAngle() ;
	}

     private STSpinner SunDirectionSpinner2 = null, SunElevationAngleSpinner2 = null ;
}
