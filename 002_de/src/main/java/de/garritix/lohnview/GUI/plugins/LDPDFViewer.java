/*
 * Builds a PDF viewing panel: a toolbar with zoom, page and print/export controls sits above an
 * LDPDFBasePanel, which draws the document and is given a status label to write to. Toolbar
 * handlers forward each action to the base panel. They then read its current page and page count
 * back to set the page label and decide which page buttons are enabled. After showPDF or any page
 * change, applyZoom re-applies the selected combo scaling once the base panel reports it is no
 * longer processing. main is a standalone harness that loads one file from disk and shows it in a
 * frame.
 */
package de.garritix.lohnview.GUI.plugins;

import de.garritix.lohnview.Definitions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class LDPDFViewer extends JPanel {
  private final JPanel toolBar = new JPanel();
  private final LDPDFBasePanel pdfPanel = new LDPDFBasePanel();
  private final JComboBox zoomCombo = new JComboBox();
  private final JButton zoomInButton = new JButton();
  private final JButton zoomOutButton = new JButton();
  private final JButton pageUpButton = new JButton();
  private final JButton pageDownButton = new JButton();
  private final JButton printButton = new JButton();
  private final JButton pdfExportButton = new JButton();
  private final JLabel pageLabel = new JLabel();
  /**
   * Kept as a field so the constructor can select it as the default entry and applyZoom can fall
   * back to it.
   */
  private final ZoomItem hundretZoomItem = new ZoomItem("100%", 1); //100%
  private final JLabel statusLabel = new JLabel();
  private final JPanel northPanel = new JPanel();
  
  public LDPDFViewer() {
    zoomInButton.setBorder(new EmptyBorder(2, 2, 2, 2));
    zoomOutButton.setBorder(new EmptyBorder(2, 2, 2, 2));
    pageUpButton.setBorder(new EmptyBorder(2, 2, 2, 2));
    pageDownButton.setBorder(new EmptyBorder(2, 2, 2, 2));
    
    printButton.setMargin(new Insets(5,5,0,0));
    printButton.setBorder(new LineBorder(Color.GRAY));
    printButton.setIcon(Definitions.PRINT_ICON);
    
    pdfExportButton.setBorder(new EmptyBorder(2, 2, 2, 2));
    pdfExportButton.setIcon(Definitions.EXPORT_ICON);
    pdfExportButton.setToolTipText("Dokument als PDF exportieren");
    
    zoomInButton.setIcon(Definitions.ZOOMIN_ICON);
    zoomOutButton.setIcon(Definitions.ZOOMOUT_ICON);
    pageUpButton.setIcon(Definitions.PAGEUP_ICON);
    pageDownButton.setIcon(Definitions.PAGEDOWN_ICON);
    
    // Placeholder text until showPDF supplies a real page count; both page buttons stay disabled
    // until then, since there is nothing to page through.
    pageLabel.setText("Seite 0 von 0");
    
    pageDownButton.setEnabled(false);
    pageUpButton.setEnabled(false);
    
    // Entries must stay in ascending scaling order because the zoom buttons step by list index:
    // from 100% at index 4, zoom in selects index 5, which is 125% with scaling 1.25.
    zoomCombo.addItem(new ZoomItem("12.5%", 0.125f));
    zoomCombo.addItem(new ZoomItem("25%", 0.25f));
    zoomCombo.addItem(new ZoomItem("50%", 0.5f));
    zoomCombo.addItem(new ZoomItem("75%", 0.75f));
    zoomCombo.addItem(hundretZoomItem);
    zoomCombo.addItem(new ZoomItem("125%", 1.25f));
    zoomCombo.addItem(new ZoomItem("150%", 1.5f));
    zoomCombo.addItem(new ZoomItem("200%", 2));
    zoomCombo.addItem(new ZoomItem("400%", 4));
    zoomCombo.addItem(new ZoomItem("800%", 8));
    zoomCombo.addItem(new ZoomItem("1600%", 16));
    zoomCombo.addItem(new ZoomItem("2400%", 24));
    zoomCombo.addItem(new ZoomItem("3200%", 32));
    
    // The default is selected before the item listener is attached, so building the list triggers
    // no setScaling call on the base panel.
    zoomCombo.setSelectedItem(hundretZoomItem);
    
    zoomCombo.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          zoomCombo_itemSelected(e);
        }
      });
    
    zoomInButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          zoomInButton_pressed(e);
        }
      });
    
    zoomOutButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          zoomOutButton_pressed(e);
        }
      });
    
    pageUpButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          pageUpButton_pressed(e);
        }
      });
    
    pageDownButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          pageDownButton_pressed(e);
        }
      });
    
    printButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          printButton_pressed(e);
        }
      });
    
    pdfExportButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          pdfExportButton_pressed(e);
        }
      });
    
    FlowLayout fl = new FlowLayout();
    fl.setAlignment(FlowLayout.LEFT);
    fl.setHgap(3);
    
    toolBar.setLayout(fl);
    
    toolBar.add(zoomOutButton);
    toolBar.add(zoomCombo);
    toolBar.add(zoomInButton);
    toolBar.add(pageDownButton);
    toolBar.add(pageLabel);
    toolBar.add(pageUpButton);
    toolBar.add(printButton);
    toolBar.add(pdfExportButton);
    
    northPanel.setLayout(new BorderLayout());
    northPanel.add(toolBar, BorderLayout.WEST);
    northPanel.add(statusLabel, BorderLayout.SOUTH);
    
    setLayout(new BorderLayout());
    add(northPanel, BorderLayout.NORTH);
    add(pdfPanel, BorderLayout.CENTER);
    
    // The base panel gets the label placed under the toolbar in northPanel, so anything it writes
    // there shows above the document.
    pdfPanel.setStatusLabel(statusLabel);
  }
  
  private void zoomInButton_pressed(ActionEvent e) {
    // Moves only while a larger entry exists. Changing the index fires the combo's item listener,
    // which applies the new scaling, so no setScaling call is needed here.
    if (zoomCombo.getSelectedIndex() < zoomCombo.getItemCount() - 1)
      zoomCombo.setSelectedIndex(zoomCombo.getSelectedIndex() + 1);
  }
  
  private void zoomOutButton_pressed(ActionEvent e) {
    // Mirrors zoom in and stops at index 0, the 12.5% entry.
    if (zoomCombo.getSelectedIndex() > 0)
      zoomCombo.setSelectedIndex(zoomCombo.getSelectedIndex() - 1);
  }
  
  private void zoomCombo_itemSelected(ItemEvent e) {
    // A selection change fires DESELECTED for the old item and SELECTED for the new one; handling
    // only SELECTED applies the scaling once per change.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      ZoomItem zoom = (ZoomItem)zoomCombo.getSelectedItem();
      pdfPanel.setScaling(zoom.getScaling());
    }
  }
  
  private void pageUpButton_pressed(ActionEvent e) {
    // The base panel moves first, and the button states and label are then derived from its new
    // page number; for example, reaching page 3 of 3 disables page up. Page down is re-enabled
    // unconditionally.
    pdfPanel.pageup();
    if(pdfPanel.getPageCount() == pdfPanel.getCurrentPage())
      pageUpButton.setEnabled(false);
    else
      pageUpButton.setEnabled(true);
    pageDownButton.setEnabled(true);
    pageLabel.setText("Seite " + pdfPanel.getCurrentPage() + " von " + pdfPanel.getPageCount());
    applyZoom();
  }

  private void pageDownButton_pressed(ActionEvent e) {
    // Page down disables itself only on reaching page 1. Page up is re-enabled whenever the
    // document has more than one page, because a page was just left behind by going down.
    pdfPanel.pageDown();
    if(pdfPanel.getCurrentPage() == 1)
      pageDownButton.setEnabled(false);
    if(pdfPanel.getPageCount() > 1)
      pageUpButton.setEnabled(true);
    pageLabel.setText("Seite " + pdfPanel.getCurrentPage() + " von " + pdfPanel.getPageCount());
    applyZoom();
  }
  
  private void printButton_pressed(ActionEvent e) {
    print();
  }
  
  private void pdfExportButton_pressed(ActionEvent e) {
    exportPDF();
  }
  
  
  public void showPDF(File pdfFile, byte[] pdfData) {
    // A new document opens at page 1, so page down starts disabled and the label is written with 1
    // rather than read from the panel. Page up stays enabled unless there is exactly one page.
    pdfPanel.showPDF(pdfFile, pdfData);
    pageDownButton.setEnabled(false);
    if(pdfPanel.getPageCount() == 1)
      pageUpButton.setEnabled(false);
    else
      pageUpButton.setEnabled(true);
    pageLabel.setText("Seite 1 von " + pdfPanel.getPageCount());
    applyZoom();
  }
  
//für eine gute Optik wird das PDf-Dokument nachdem erraltne wurde
////skaliert
  private void applyZoom() {
    // Takes the zoom the user last chose, so a newly shown page or document keeps the same
    // magnification.
    ZoomItem zoom = (ZoomItem)zoomCombo.getSelectedItem();
    if (zoom == null)
      zoomCombo.setSelectedItem(hundretZoomItem);

    // Waits on its own thread, so the event thread stays free; it polls every 100 ms until the
    // panel stops processing, then scales on the event thread. An interrupt ends the wait without
    // scaling.
    new Thread(new Runnable() {
        public void run() {
          while(pdfPanel.isProcessing()) {
            try { Thread.sleep(100); }
            catch(InterruptedException ie) { return; }
          }
          SwingUtilities.invokeLater(() -> pdfPanel.setScaling(zoom.getScaling()));
        }
      }).start();
  }
  
  /**
   * Public so code outside the toolbar can trigger the same print and export actions as the
   * buttons.
   */
  public void print() {
    pdfPanel.print();
  }
  
  public void exportPDF() {
    pdfPanel.exportPdf();
  }
  
  public static void main(String[] args) {
    try
    {
       // The look and feel is loaded by class name. If that fails, the exception is printed and
       // Swing's default look is kept.
       UIManager.setLookAndFeel("com.jgoodies.plaf.plastic.PlasticXPLookAndFeel");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The frame is made visible before any document is loaded, so the viewer first appears in its
    // empty state.
    JFrame dummy = new JFrame();
    dummy.setSize(300, 300);
    
    LDPDFViewer viewer = new LDPDFViewer();
    
    dummy.getContentPane().setLayout(new BorderLayout());
    dummy.getContentPane().add(viewer, BorderLayout.CENTER);
    dummy.setVisible(true);
    
    File f = new File("C:\\TEMP\\test3.pdf");
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    
    try {
      // Copies the file into memory in 1024-byte chunks. If opening or reading fails, the stack
      // trace is printed and showPDF still runs with whatever bytes were collected, possibly none.
      FileInputStream fin = new FileInputStream(f);
      byte[] buffer = new byte[1024];
      int count;
      while((count = fin.read(buffer)) != -1)
        bout.write(buffer, 0, count);   
      fin.close();
      bout.flush();
      bout.close();
    } catch(FileNotFoundException fnfe) {
      fnfe.printStackTrace();
    } catch(IOException ioe) {
      ioe.printStackTrace();
    }
    
    // Both the File and its bytes read into memory are passed to the base panel.
    viewer.showPDF(f, bout.toByteArray());
  }
}
