/*
 * Shows the JVM's current total and free heap memory in an always-on-top dialog, with a bar for
 * the used share of the total. Update samples Runtime into three fields that the inner Thermometer
 * reads when it paints, so the bar and the labels show the same sample. The constructor builds the
 * form, moves the window to the top-right corner of the default screen, then takes a first sample.
 * One button samples again; the other requests garbage collection first and then samples.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class STMemoryMonitorWindow
                 extends STBaseDialog
{

    /**
     * Written only by Update and read by Thermometer.paint, so the bar always draws the most
     * recent sample.
     */
    private long TheFreeMemroy = 0;
    private long TheTotalMemroy = 0;
    private long TheMaxMemroy = 0;


    /**
     * Bar showing the used share of the total memory.
     */
    private class Thermometer
            extends JPanel
    {

        @Override
        public void paint(Graphics TheGraphics)
        {
            double Factor;
            // The one-pixel inset on each side keeps the fill inside the etched border; for the
            // 240x20 panel this gives a 238x18 area.
            int Width = this.getWidth() - 2;
            int Height = this.getHeight() - 2;
            // Used bytes over total bytes, scaled to the bar width. For example, total 200 MB and
            // free 50 MB give 0.75 * 238 = 178.5, which STBase.Round turns into the bar length.
            Factor = (double) (TheTotalMemroy - TheFreeMemroy) / TheTotalMemroy * Width;
            // The whole interior is cleared to white first, so a shorter bar after memory is freed
            // leaves no blue from an earlier paint.
            TheGraphics.setColor(Color.WHITE);
            TheGraphics.fillRect(1, 1, Width, Height);
            TheGraphics.setColor(Color.BLUE);
            TheGraphics.fillRect(1, 1, STBase.Round(Factor), Height);
        }
    }
private JLabel AvailableMemory;
private JLabel TotalMemory;
private JButton jButton1;
private JButton jButton2;
private JLabel jLabel1;
private JLabel jLabel2;
private JPanel jPanel1;
// End of variables declaration//GEN-END:variables

    public STMemoryMonitorWindow()
    {
        // No owner frame and not modal.
        this(null, false);
    }
    public STMemoryMonitorWindow(Frame parent, boolean modal)
    {
        super(parent, modal, null);
        initComponents();
        UpdateBounds();

        Rectangle TheBounds = this.getBounds();
        Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
        // Puts the right edge of the window on the right edge of the screen. A screen at x 0 with
        // width 1920 and a window 270 wide gives x 1650.
        TheBounds.x =  (TheScreenBounds.x + TheScreenBounds.width) - TheBounds.width;
        TheBounds.y =  0;
        this.setBounds(TheBounds);

        // Runs before the window can paint, so the bar does not divide by the zero total the field
        // starts with.
        this.Update();
        this.setTitle("Memory Monitor");
    }
    public void Update()
    {
        String TheText;
        Runtime TheRunTime = Runtime.getRuntime();
        // All three Runtime values are in bytes.
        TheFreeMemroy = TheRunTime.freeMemory();
        TheTotalMemroy = TheRunTime.totalMemory();
        TheMaxMemroy = TheRunTime.maxMemory();
        TheText = STStringUtil.FormatDouble((double) TheTotalMemroy, 20, 0, true);
        TotalMemory.setText(TheText);
        TheText = STStringUtil.FormatDouble((double) TheFreeMemroy, 20, 0, true);
        AvailableMemory.setText(TheText);
        // Makes the Thermometer paint again with the values just read.
        this.repaint();
    }

    /** This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents()
{
    jPanel1 = new Thermometer();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    TotalMemory = new JLabel();
    AvailableMemory = new JLabel();
    jButton1 = new JButton();
    jButton2 = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setAlwaysOnTop(true);
    // Null layout, so every component is placed by its own setBounds call in absolute pixels.
    getContentPane().setLayout(null);

    jPanel1.setBorder(BorderFactory.createEtchedBorder());

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 236, Short.MAX_VALUE)
    );
    jPanel1Layout.setVerticalGroup(
        jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 16, Short.MAX_VALUE)
    );

    getContentPane().add(jPanel1);
    jPanel1.setBounds(10, 10, 240, 20);

    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/App/Bundle"); // NOI18N
    jLabel1.setText(bundle.getString("STMemoryMonitorWindow.jLabel1.text")); // NOI18N
    getContentPane().add(jLabel1);
    // jLabel1 sits at y 70, on the same row as AvailableMemory, and jLabel2 at y 40 sits beside
    // TotalMemory.
    jLabel1.setBounds(10, 70, 100, 20);

    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText(bundle.getString("STMemoryMonitorWindow.jLabel2.text")); // NOI18N
    getContentPane().add(jLabel2);
    jLabel2.setBounds(10, 40, 100, 20);

    TotalMemory.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    getContentPane().add(TotalMemory);
    TotalMemory.setBounds(130, 40, 120, 20);

    AvailableMemory.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    getContentPane().add(AvailableMemory);
    AvailableMemory.setBounds(130, 70, 120, 20);

    jButton1.setText(bundle.getString("STMemoryMonitorWindow.jButton1.text")); // NOI18N
    jButton1.addActionListener(new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            jButton1ActionPerformed(evt);
        }
    });
    getContentPane().add(jButton1);
    jButton1.setBounds(10, 100, 80, 30);

    jButton2.setText(bundle.getString("STMemoryMonitorWindow.jButton2.text")); // NOI18N
    jButton2.addActionListener(new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            jButton2ActionPerformed(evt);
        }
    });
    getContentPane().add(jButton2);
    jButton2.setBounds(140, 100, 110, 30);

    pack();
}//GEN-END:initComponents

private void jButton1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
{//GEN-HEADEREND:event_jButton1ActionPerformed
    this.Update();
}//GEN-LAST:event_jButton1ActionPerformed

private void jButton2ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
{//GEN-HEADEREND:event_jButton2ActionPerformed
    // System.gc is only a request, so the free figure read right after it may or may not go up.
    System.gc();
    this.Update();
}//GEN-LAST:event_jButton2ActionPerformed



}
