package de.garritix.lohnview.GUI.dialogs;

import com.borland.jbcl.layout.VerticalFlowLayout;

import de.garritix.lohnview.Definitions;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Info Dialog wo sämtliche relevanten Informationen
 * aufgeführt sind
 * <br>
 */
public class InfoDialog
extends JDialog
implements ActionListener
{

    /**
     * Hauptpanel
     */
    private final JPanel   mainPanel    = new JPanel();

    /**
     * Bildanzeige
     */
    private final ImagePanel imagePanel   = new ImagePanel();

    /**
     * Buttonleiste
     */
    private final JPanel   buttonPanel  = new JPanel();

    /**
     * Zeilen
     */
    private final JPanel   lablePanel   = new JPanel();

    /**
     * OK Button
     */
    private final JButton  okButton     = new JButton();

    /**
     * Bild für Anzeige
     */
    private final Image    img          = Definitions.LOGO_LD_INFO_IMG
                                                .getImage();

    /**
     * Konstruktor<br>
     * <br>
     * Für weitere Hinweise siehe Klassenbeschreibung.
     *
     * @param frame
     *            Vaterfenster
     */
    public InfoDialog(final Frame frame)
    {
        super(frame, "Info", false);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            jbInit();
            pack();
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Initialisiert die Komponenten
     *
     * @throws Exception Fehlerfall
     */
    private void jbInit() throws Exception
    {
        // Button beschriften
        okButton.setText("Schließen");
        okButton.addActionListener(this);

        // Panel für Beschriftungen initialisieren
        lablePanel.setLayout(new VerticalFlowLayout());
        lablePanel.setOpaque(false);

        // Version, Copyright, Verschlüsselung
        lablePanel.add(
                new LDLabel("Produkt: \"LohnView v" + Definitions.VERSION +
                        "\""));
        lablePanel.add(
                new LDLabel(Definitions.COPYRIGHTS + " " +
                        "Lohnview" + "  "));
        lablePanel.add(new LDLabel("Verschlüsselungsstärke: 128 Bit"));
        lablePanel.add(new LDLabel(""));

        // Technischer Support
        lablePanel.add(new LDLabel("E-Mail: development@payroll-support.example"));
        lablePanel.add(new LDLabel("Support: (01234) 56 78 - 900"));

        // Anzeigebreite auf Bildgröße einstellen
        imagePanel.setPreferredSize(new Dimension(
                img.getWidth(null),
                img.getHeight(null)));

        // ImagePanel initialisieren
        imagePanel.setLayout(new BorderLayout());

        // Infozeilen hinzufügen
        imagePanel.add(lablePanel, BorderLayout.SOUTH);

        // Buttonleiste initialisieren
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(okButton, null);

        // Leere Ränder für Optik hinzufügen
        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));

        // Hauptpanel initialisieren
        mainPanel.setLayout(new BorderLayout());

        // Bildpanel positionieren
        mainPanel.add(imagePanel, BorderLayout.CENTER);

        // Buttonleiste positionieren
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Hauptpanel in Contentpane einfügen
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Nicht vergrößerbar
        setResizable(false);
    }

    /* Schließt den Dialog, wenn das Fenster geschlossen wird */
    @Override
    protected void processWindowEvent(final WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            cancel();
        }
        super.processWindowEvent(e);
    }

    /* Close the dialog */
    void cancel()
    {
        dispose();
    }

    /**
     * Wenn der Button geklickt wurde Fenster schließen
     * <br><br>
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            cancel();
        }
    }
}
