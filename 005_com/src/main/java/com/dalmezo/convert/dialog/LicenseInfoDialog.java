/*
 * Builds a dialog that asks for a user name and password and returns them through getResult.
 * Labels sit in one grid column and fields in another, placed side by side so each label lines up
 * with its field. OK is handled by ConnectListener, which stores a LicenseCredentials in result,
 * and Cancel by CancelInfoListener, which sets result to null. Both listeners dispose the dialog.
 */
package com.dalmezo.convert.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import com.dalmezo.util.gui.CenteredDialog;

/**
 *
 * License information dialog.
 *
 */
public final class LicenseInfoDialog extends CenteredDialog {
  static {
    final String[] buttons = {"Connect", "Cancel"};
  }
  /**
   * Package-private so that ConnectListener can read the entered text.
   */
  JTextField userField;
  JTextField passwordField;
  /**
   * Null until OK is pressed; Cancel sets it back to null.
   */
  LicenseCredentials result;

  /**
   *
   * @param frame Parent frame.
   * @param userName User name.
   */
  public LicenseInfoDialog(final JFrame frame, final String userName) {
    super(frame, "Enter license information");
    final JPanel panel1 = new JPanel(false);
    panel1.setLayout(new GridLayout(0, 1, 0, 10));
    final JPanel panel2 = new JPanel(false);
    panel2.setLayout(new GridLayout(0, 1, 0, 10));

    JLabel label = new JLabel("User name or email address:   ", SwingConstants.LEFT);
    label.setFont(ConvertContext.labelFont);
    panel1.add(label);
    userField = new JTextField("", 20);
    userField.setFont(ConvertContext.labelFont);
    // A name is prefilled only when it is longer than two characters; null or a shorter name
    // leaves the field empty.
    if (userName != null && userName.length() > 2) {
      userField.setText(userName);
    }
    panel2.add(userField);
    label = new JLabel("Password:   ", SwingConstants.LEFT);
    label.setFont(ConvertContext.labelFont);
    panel1.add(label);
    // Created as a JPasswordField so the input is masked, even though the field is typed as
    // JTextField.
    passwordField = new JPasswordField("", 20);
    passwordField.setFont(ConvertContext.labelFont);
    panel2.add(passwordField);

    // Places the label column and the field column next to each other.
    final JPanel panel = new JPanel(false);
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(panel1);
    panel.add(panel2);

    final JPanel yesPanel = new JPanel();
    yesPanel.setBorder(null);
    yesPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    final JButton yesButton = new JButton("OK");
    yesButton.addActionListener(new ConnectListener(this));

    yesButton.setActionCommand("OK");
    yesPanel.add(yesButton);
    getRootPane().setDefaultButton(yesButton);

    final JButton noButton = new JButton("Cancel");
    noButton.addActionListener(new CancelInfoListener(this));
    noButton.setActionCommand("Cancel");
    yesPanel.add(noButton);

    yesPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
    final JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
    mainPanel.add(panel, BorderLayout.CENTER);

    mainPanel.add(yesPanel, BorderLayout.SOUTH);
    super.add(mainPanel);
  }

  /**
  *
  * @return The result credentials.
  */
  public final LicenseCredentials getResult() {
    // Shows the dialog through the superclass, then returns whatever result the button listeners
    // left, which is null unless OK was pressed.
    super.showCentered();
    return result;
  }

  @Override
  public final Object showCentered() {
    return getResult();
  }
}
