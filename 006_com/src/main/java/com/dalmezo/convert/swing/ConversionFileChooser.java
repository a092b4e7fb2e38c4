/*
 * Extends the Swing file chooser with up to two extra action buttons whose enabled state follows
 * the selected file's extension. configureButtons walks the chooser's component tree to find the
 * stock approve button, its parent button area, the cancel button and the file name field. It then
 * adds the new buttons either into that button area or, when the area stacks vertically, into an
 * accessory panel. The button listeners store the file, set approvePressed or secondaryPressed and
 * click cancel, and showOpenDialog turns that closed dialog into the result 2 or 3. injectFiles
 * lets callers preload files so the next showOpenDialog and getSelectedFile calls answer without
 * showing the dialog.
 */
package com.dalmezo.convert.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

final public class ConversionFileChooser extends JFileChooser implements
        PropertyChangeListener {

    /**
     * Set by the custom button listeners while the dialog is open and cleared at the start of each
     * showOpenDialog; they turn the cancel result into 2 or 3.
     */
    boolean approvePressed = false, secondaryPressed = false;
    /**
     * Found in the button area as a button whose text differs from the approve text; the custom
     * buttons click it to close the dialog.
     */
    AbstractButton cancelButton;
    /**
     * The stock button whose label matched approveText during the scan; its look is copied onto
     * the custom buttons and its enabled state is driven by the extension flags.
     */
    private AbstractButton defaultApproveButton;
    /**
     * Direct parent of defaultApproveButton; on the horizontal path the custom buttons are
     * inserted here.
     */
    private Container buttonArea;
    private JButton primaryButton;
    private JButton secondaryButton;
    JTextField fileNameField;
    private String approveText;
    /**
     * When false and a primary button exists, propertyChange keeps the stock approve button
     * disabled; the primary listener sets it to true.
     */
    boolean strictFilter;
    File selectedFile;
    /**
     * Lowercased copies of the configured extensions; extensionFlags holds a bit set at the same
     * index, where 1 enables the stock approve button, 2 the primary button and 4 the secondary
     * one.
     */
    private String[] extensions;
    private int[] extensionFlags;
    /**
     * Copy of the current filter, kept by setFileFilter for injectFiles and the file name search.
     */
    FileFilter fileFilter;

    // injection
    private File[] injectedFiles = null;
    /**
     * True from a successful injectFiles until getSelectedFile or getSelectedFiles hands the files
     * out; while it is set, showOpenDialog does not show the dialog.
     */
    private boolean injectedPending;
    /**
     * Flag passed to injectFiles; showOpenDialog maps it to the returned option.
     */
    private int injectedAction;
    
    /**
     * Builds the chooser in the given directory and then adjusts its buttons; fileExtensions and
     * customButtonFlags must be non-null, and a null primaryBtnText leaves the stock buttons in
     * place apart from the new approve text and size.
     */
    ConversionFileChooser(final File directory, final boolean strictFilter,
                                final String primaryBtnText,
                                final String primaryBtnTooltip,
                                final String secondaryBtnText,
                                final String secondaryBtnTooltip,
                                final String[] fileExtensions,
                                final Integer[] customButtonFlags) {
        super(directory);

        // reconfigure button pack
        configureButtons(strictFilter, primaryBtnText, primaryBtnTooltip, secondaryBtnText, secondaryBtnTooltip, fileExtensions, customButtonFlags);
    }

    /**
     * Skips configureButtons, so no handles, extension tables, custom buttons or listeners are set
     * up.
     */
    ConversionFileChooser() {

    }

    /**
     * UI buttons and event handling
     */
    private void configureButtons(final boolean strictFileTypemode,
                                  final String primaryBtnText,
                                  final String primaryBtnTooltip,
                                  final String secondaryBtnText,
                                  final String secondaryBtnTooltip,
                                  final String[] extensions,
                                  final Integer[] customButtonFlags) {

        final ConversionFileChooser instance = this;

        // Fixed 800 by 600 preferred size. The approve label is set before the scan because
        // scanComponent finds the approve button by comparing its text with approveText.
        super.setPreferredSize(new Dimension(800,600));
        super.setApproveButtonText("Convert");
        super.setApproveButtonToolTipText("Process selected file");
        /*
         * When not strict and custom buttons exist, the default approve
         * button stays disabled on file selection
         */
        instance.strictFilter = strictFileTypemode;
        // force lowercase now match cheaper
        instance.extensions = new String[extensions.length];
        // Example: {"CSV", "Qif"} becomes {"csv", "qif"}, which matches the lowercased extension
        // that propertyChange computes.
        for (int cntr = 0; cntr < extensions.length; cntr++) {
        	instance.extensions[cntr] = extensions[cntr].toLowerCase();
        }
        instance.extensionFlags = new int[customButtonFlags.length];
        // Each flag pairs with the extension at the same index, so customButtonFlags needs at
        // least as many entries as extensions; any extra flag slots stay 0.
        for (int cntr = 0; cntr < extensions.length; cntr++) {
            instance.extensionFlags[cntr] = customButtonFlags[cntr].intValue();
        }
        // Reads back the text just set, so the scan and the cancel-button search compare against
        // the exact label.
        instance.approveText = instance.getApproveButtonText();

        /*
         * Determine the relevant Buttons and TextField and save their handles
         */
        final int topCount = instance.getComponentCount();

        // Walks the tree depth-first up to five levels below the chooser, passing each component
        // from the second level down to scanComponent together with its parent. Children are
        // checked before their container, and the labelled break ends the whole walk once both the
        // approve button and the file name field are known. Components deeper than five levels are
        // not examined.
        component1:
        for (int cntr = 0; cntr < topCount; cntr++) {
            // level 1
            Component container1 = instance.getComponent(cntr);
            int count2;
            if (container1 instanceof Container
                    && (count2 = ((Container) container1).getComponentCount()) > 0) {
                // level 2
                for (int cntr2 = 0; cntr2 < count2; cntr2++) {
                    Component container2 = ((Container) container1).getComponent(cntr2);
                    int count3;
                    if (container2 instanceof Container
                            && (count3 = ((Container) container2).getComponentCount()) > 0) {
                        // level 3
                        for (int cntr3 = 0; cntr3 < count3; cntr3++) {
                            Component container3 = ((Container) container2).getComponent(cntr3);
                            int count4;
                            if (container3 instanceof Container
                                    && (count4 = ((Container) container3).getComponentCount()) > 0) {
                                // level 4
                                for (int cntr4 = 0; cntr4 < count4; cntr4++) {
                                    Component container4 = ((Container) container3).getComponent(cntr4);
                                    int count5;
                                    if (container4 instanceof Container
                                            && (count5 = ((Container) container4).getComponentCount()) > 0) {
                                        // level 5
                                        for (int cntr5 = 0; cntr5 < count5; cntr5++) {
                                            if (scanComponent(((Container) container4).getComponent(cntr5), container4)) {
                                                break component1;
                                            }
                                        }
                                    }

                                    if (scanComponent(container4, container3)) {
                                        break component1;
                                    }
                                }
                            }

                            if (scanComponent(container3, container2)) {
                                break component1;
                            }
                        }
                    }

                    if (scanComponent(container2, container1)) {
                        break component1;
                    }
                }
            }
        }

        // Any button in the approve button's container whose text differs from the approve label
        // becomes cancelButton, and with several such buttons the last one wins. If the approve
        // button was not found, cancelButton stays null.
        if (buttonArea != null) {
            for (int cntr = 0; cntr < buttonArea.getComponentCount(); cntr++) {
            	Component component3 = buttonArea.getComponent(cntr);
                if (component3 instanceof AbstractButton) {
                    if (!((AbstractButton) component3).getText().equals(instance.approveText)) {
                        instance.cancelButton = ((AbstractButton) component3);
                    }
                }
            }

        }

        /*
         * Custom additional Buttons: primaryBtnText turns customization on;
         * secondaryBtnText is optional. The new buttons copy the look of
         * defaultApproveButton.
         */
        if (primaryBtnText != null) {

            // The primary button takes the given tooltip and, when the stock approve button was
            // found, its font, border, margin, colors and alignment; its action command is its own
            // text.
            instance.primaryButton = new JButton(primaryBtnText);
            instance.primaryButton.setToolTipText(primaryBtnTooltip);
            if (instance.defaultApproveButton != null) {
                instance.primaryButton.setFont(instance.defaultApproveButton
                        .getFont());
                instance.primaryButton.setBorder(instance.defaultApproveButton
                        .getBorder());
                instance.primaryButton
                        .setMargin(instance.defaultApproveButton.getMargin());
                instance.primaryButton
                        .setForeground(instance.defaultApproveButton
                                .getForeground());
                instance.primaryButton
                        .setBackground(instance.defaultApproveButton
                                .getBackground());
                instance.primaryButton
                        .setAlignmentX(instance.defaultApproveButton
                                .getAlignmentX());
                instance.primaryButton
                        .setAlignmentY(instance.defaultApproveButton
                                .getAlignmentY());
            }
            instance.primaryButton.setActionCommand(primaryBtnText);
            // Cleared so that a secondary button exists only when secondaryBtnText is given.
            instance.secondaryButton = null;

            if (secondaryBtnText != null) {
                instance.secondaryButton = new JButton(secondaryBtnText);
                instance.secondaryButton.setToolTipText(secondaryBtnTooltip);
            }

            if (secondaryBtnText != null) {
                if (instance.defaultApproveButton != null) {
                    instance.secondaryButton
                            .setFont(instance.defaultApproveButton.getFont());
                    instance.secondaryButton
                            .setBorder(instance.defaultApproveButton
                                    .getBorder());
                    instance.secondaryButton
                            .setMargin(instance.defaultApproveButton
                                    .getMargin());
                    instance.secondaryButton
                            .setForeground(instance.defaultApproveButton
                                    .getForeground());
                    instance.secondaryButton
                            .setBackground(instance.defaultApproveButton
                                    .getBackground());
                    instance.secondaryButton
                            .setAlignmentX(instance.defaultApproveButton
                                    .getAlignmentX());
                    instance.secondaryButton
                            .setAlignmentY(instance.defaultApproveButton
                                    .getAlignmentY());
                }
                instance.secondaryButton.setActionCommand(secondaryBtnText);
            }

            // Buttons go into the button area unless it stacks them
            // vertically (and never on Mac)

            boolean vertical = false;
            // Reads the button area's layout, so the scan must have found buttonArea. Only a
            // BoxLayout on the Y axis counts as vertical; FlowLayout, a layout class whose simple
            // name is ButtonAreaLayout, and any os.name starting with Mac force the horizontal
            // path.
            LayoutManager layout = instance.buttonArea.getLayout();
            if ((layout instanceof BoxLayout)
                    && ((BoxLayout) layout).getAxis() == BoxLayout.Y_AXIS) {
                vertical = true;
            }
            if (layout instanceof FlowLayout)
                vertical = false;
            if (layout.getClass().getSimpleName().equals("ButtonAreaLayout"))
                vertical = false;
            if (System.getProperty("os.name").startsWith("Mac"))
                vertical = false;

            // rewrite button pack order

            if (!vertical) {
                // horizontal
            	int count = instance.buttonArea.getComponentCount();
                instance.primaryButton.setText(instance.primaryButton.getText());
                // On Mac the new buttons go in front of the last two components. Example with two
                // existing buttons: the secondary goes to index 0 and count becomes 3, then the
                // primary goes to index 1, giving secondary, primary, then the two original
                // buttons.
                if (System.getProperty("os.name").startsWith("Mac")) {
	                if (instance.secondaryButton != null) {
	                    instance.buttonArea.add(instance.secondaryButton, count++ - 2);
	                }
	                instance.buttonArea.add(instance.primaryButton, count - 2);
                } else {
                
                // Elsewhere both go to the front; the primary is inserted last so it ends up
                // first, giving primary, secondary, then the original buttons.
                if (instance.secondaryButton != null) {
                    instance.buttonArea.add(instance.secondaryButton, 0);
                }
                instance.buttonArea.add(instance.primaryButton, 0);
                }
            } else {
                // vertical
                int matchSize = instance.defaultApproveButton
                        .getPreferredSize().width;
                // Widens every button to the largest preferred width among approve, cancel,
                // primary and secondary while keeping each height; example widths 80, 90 and 120
                // all become 120. This path needs both defaultApproveButton and cancelButton.
                if (instance.cancelButton.getPreferredSize().width > matchSize) {
                    matchSize = instance.cancelButton.getPreferredSize().width;
                }
                if (instance.primaryButton.getPreferredSize().width > matchSize) {
                    matchSize = instance.primaryButton.getPreferredSize().width;
                }
                if (instance.secondaryButton != null
                        && instance.secondaryButton.getPreferredSize().width > matchSize) {
                    matchSize = instance.secondaryButton.getPreferredSize().width;
                }
                // match button sizes
                instance.defaultApproveButton
                        .setPreferredSize(new Dimension(
                                matchSize, instance.defaultApproveButton
                                .getPreferredSize().height));
                instance.cancelButton.setPreferredSize(new Dimension(matchSize,
                        instance.cancelButton.getPreferredSize().height));
                instance.primaryButton.setPreferredSize(new Dimension(matchSize,
                        instance.primaryButton.getPreferredSize().height));
                if (instance.secondaryButton != null) {
                    instance.secondaryButton.setPreferredSize(new Dimension(
                            matchSize,
                            instance.secondaryButton.getPreferredSize().height));
                }

                // On the vertical path the button area is left alone and the custom buttons go
                // into an accessory panel, held at its bottom by the South constraint.
                JPanel buttonPanel = new JPanel(new BorderLayout(0, 0));
                JPanel itemPanel;

                if (secondaryBtnText != null) {
                    // With two buttons, MigLayout "wrap 2" forms two rows, each a 20 by 20 spacer
                    // followed by a centred button, with the secondary above the primary.
                    itemPanel = new JPanel(new MigLayout("wrap 2"));
                    itemPanel.add(Box.createRigidArea(new Dimension(20, 20)));

                    itemPanel.add(instance.secondaryButton, "center");
                    itemPanel.add(Box.createRigidArea(new Dimension(20, 20)));
                    itemPanel.add(instance.primaryButton, "center");
                } else {
                    // With one button, the spacer takes the centre of a BorderLayout and the
                    // primary sits below it.
                    itemPanel = new JPanel(new BorderLayout());
                    itemPanel.add(Box.createRigidArea(new Dimension(1, 6)));
                    itemPanel.add(instance.primaryButton, "South");
                }

                buttonPanel.add(itemPanel, "South");
                instance.setAccessory(buttonPanel);
            }
            // Each listener keeps a reference to this chooser so it can write selectedFile and the
            // pressed flags back.
            instance.primaryButton.addActionListener(new ApproveButtonListener(instance));
            if (instance.secondaryButton != null) {
                instance.secondaryButton.addActionListener(new SecondaryButtonListener(instance));
            }
            // Registered only when custom buttons exist, so extension-driven enabling applies only
            // then.
            instance.addPropertyChangeListener(instance);
            // All action buttons start disabled; propertyChange enables them once a regular file
            // with a listed extension is selected.
            instance.defaultApproveButton.setEnabled(false);
            instance.defaultApproveButton.setSelected(false);
            if (instance.primaryButton != null)
                instance.primaryButton.setEnabled(false);
            if (instance.secondaryButton != null)
                instance.secondaryButton.setEnabled(false);
        } // end custom button

        // The type-ahead search is added whenever the file name field was found, with or without
        // custom buttons.
        if (instance.fileNameField != null) {
            instance.fileNameField.addKeyListener(new FileNameSearchKeyListener(instance));
        }
    }

    /**
     * Checks one component for the default approve button and the file name
     * field; true once both are found
     */
    private boolean scanComponent(Component component, Component parent) {

        // The first button whose label equals approveText wins, and its direct parent becomes
        // buttonArea; the null check makes later matches ignored, and buttons with a null label
        // are skipped.
        if (defaultApproveButton == null && component instanceof AbstractButton) {
            String label = ((AbstractButton) component).getText();
            if (label != null) {
                if (label.equals(approveText)) {
                    defaultApproveButton = ((AbstractButton) component);
                    buttonArea = (Container) parent;
                }
            }
        }
        // The first text field met in walk order is taken as the file name field.
        if (fileNameField == null && component instanceof JTextField) {
            fileNameField = (JTextField) component;
        }

        // short-circuit
        if (fileNameField != null && defaultApproveButton != null)
            return true;

        return false;
    }

    /**
     * event listener reacts to selecting a FileName to enable/disable approve
     */
    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        // The property name is the value of JFileChooser.SELECTED_FILE_CHANGED_PROPERTY;
        // directories and a null selection change nothing.
        if (prop.equals("SelectedFileChangedProperty")) {
            File file = (File) evt.getNewValue();
            if (file != null && file.isFile()) {
                String name = file.getName();
                String ext = null;
                int found = -1;
                // The extension is the text after the last dot, lowercased, and a name without a
                // dot keeps found at -1. binarySearch finds an entry only when the extensions
                // array is in ascending order, and its index selects the flags.
                if (name.contains(".")
                        && (ext = (name.substring(name.lastIndexOf('.') + 1))
                        .toLowerCase()) != null) {
                    found = Arrays.binarySearch(extensions, ext);
                }
                // Example with flags 3 for csv: selecting Report.CSV enables the approve button
                // only in strict mode, since bit 1 is set. It enables the primary button through
                // bit 2 and disables the secondary because bit 4 is clear. In non-strict mode with
                // a primary button, the approve button is turned off whatever the flags say.
                if (!strictFilter && primaryButton != null) {
                    defaultApproveButton.setEnabled(false);
                } else {
                    if (found >= 0) {
                        defaultApproveButton
                                .setEnabled((extensionFlags[found] & 1) != 0);
                        defaultApproveButton
                                .setSelected((extensionFlags[found] & 1) != 0);
                    }
                }
                // An unlisted extension leaves the custom buttons in whatever state the previous
                // selection set.
                if (found >= 0) {
                    if (primaryButton != null)
                        primaryButton.setEnabled((extensionFlags[found] & 2) != 0);
                    if (secondaryButton != null)
                        secondaryButton.setEnabled((extensionFlags[found] & 4) != 0);
                }
            }
        }
    }

    @Override
    public final void setFileFilter(FileFilter filefilter) {
        // Stores the filter after handing it to the superclass; injectFiles calls accept on it
        // directly, so a filter must be set before injecting.
        super.setFileFilter(filefilter);
        fileFilter = filefilter;
    }

    /**
     * Returns 2 for the primary custom button and 3 for the secondary one
     */
    @Override
    public final int showOpenDialog(Component component) {
        // While injected files are pending the dialog is never shown. An action of 2 returns 2
        // when a primary button exists, the other recognised value returns 3 when a secondary
        // button exists, and everything else returns APPROVE_OPTION.
        if (injectedPending && injectedFiles != null) {
            if (injectedAction == 2) {
                if (primaryButton != null) {
                    return 2;
                } else {
                    return JFileChooser.APPROVE_OPTION;
            	}
            } else if (injectedAction == 1073741824 && secondaryButton != null) {
                return 3;
            } else {
                return JFileChooser.APPROVE_OPTION;
            }
        }
        // Cleared before showing, so a press from an earlier run cannot leak into this result.
        approvePressed = false;
        secondaryPressed = false;
        // Custom buttons close the dialog by clicking cancel, so super returns the cancel option
        // and the flags below replace it; secondary is checked last, so 3 wins if both were set.
        int result = super.showOpenDialog(component);
        if (approvePressed) {
            result = 2;
        }
        if (secondaryPressed) {
            result = 3;
        }
        return result;
    }

    @Override
    public final File getSelectedFile() {
        // Hands out the first injected file once and clears the pending flag, so the next call,
        // and the next showOpenDialog, go back to the normal chooser.
        if (injectedPending && injectedFiles != null) {
            injectedPending = false;
            return injectedFiles[0];
        } else {
            return super.getSelectedFile();
        }
    }

    @Override
    public final File[] getSelectedFiles() {
        // Tests only injectedFiles, not the pending flag, so the injected array is returned
        // whenever injectFiles has succeeded.
        if (injectedFiles != null) {
            injectedPending = false;
            return injectedFiles;
        } else {
            return super.getSelectedFiles();
        }
    }

    public final boolean injectFiles(List files, int fileButtonFlag) {
        boolean result = false;

        // Keeps only the files the current filter accepts; the list is raw and each element must
        // be a File.
        List checkFiles = new ArrayList();
        for (Iterator it = files.iterator(); it.hasNext(); ) {
            File checkFile = (File)(it.next());
            if (fileFilter.accept(checkFile)) {
                checkFiles.add(checkFile);
            }
        }

        // With no accepted file, nothing changes and false is returned.
        if (checkFiles.size() > 0) {
            this.injectedFiles = (File[]) checkFiles
                    .toArray(new File[checkFiles.size()]);
            /*
             * open the dialog in the folder of the first file
             */
            File first = injectedFiles[0];
            File parent;
            // A file with no parent leaves the current directory unchanged.
            if ((parent = first.getParentFile()) != null) {
                super.setCurrentDirectory(parent);

            }
            this.injectedAction = fileButtonFlag;
            this.injectedPending = true;
            result = true;
        }
        return result;
    }

}
