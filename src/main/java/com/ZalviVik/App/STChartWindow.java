/*
 * Builds a dialog that shows one STItemChart inside an STPanelForItem placed by absolute
 * coordinates. It keeps that panel sized to the window on each resize, then moves the window to
 * the top right of the default screen. GetChart hands out the chart so callers can fill it.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Chart.STItemChart;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class STChartWindow extends STBaseDialog
	{
	private STPanelForItem TheChartPanel = null;
	private STItemChart TheGraph = null;
	
	private void SetupComponents() throws Exception
		{
		TheGraph = new STItemChart();
		
		TheChartPanel = new STPanelForItem();
		TheChartPanel.setName("Chart");
		add(TheChartPanel);
		TheChartPanel.setBounds(30, 50, 450, 210);
	    TheChartPanel.SetItem(TheGraph);
	    
	    this.setTitle("Untitled");
	    this.setName("Form");
	    this.addComponentListener(new ComponentAdapter()
	    	{
	        public void componentHidden(ComponentEvent evt) {
	        }

	        // keep the chart panel filling the window, less the border
	        public void componentResized(ComponentEvent evt) {
	       	 
	       	 	// Only the window's size is reused, moved to the origin; a 500 by 200 window gives
	       	 	// the panel 494 by 180.
	       	 	Rectangle TheBounds = getBounds();
	       	 	TheBounds.x = 0;
	       	 	TheBounds.y = 0;
	       	 	TheBounds.height -= 20;
	       	 	TheBounds.width -= 6;
	       	 	TheChartPanel.setBounds(TheBounds);
	       	 	}
	      });
	    
	    // With a null layout, child placement comes only from the setBounds calls here and in the
	    // resize listener.
	    getContentPane().setLayout(null);
	    
	    setBounds(new Rectangle(0, 0, 500, 200));
		}
	
	public STChartWindow() throws Exception
		{
		this(null, false);
		}
	public STChartWindow(Frame Parent, boolean modal) throws Exception
		{
		super(Parent, modal, null);
		
		SetupComponents();
		UpdateBounds();
		// place the window at the top right corner of the default screen
		Rectangle TheBounds = getBounds();
		Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
		// Right-aligns the window: a 500-wide window on a screen at x 0 that is 1920 wide lands at
		// x 1420.
		TheBounds.x = TheScreenBounds.x + TheScreenBounds.width - TheBounds.width;
		TheBounds.y = 0;
		setBounds(TheBounds);
		}
	
	public STItemChart GetChart()
		{
		return TheGraph;
		}
	
	}
