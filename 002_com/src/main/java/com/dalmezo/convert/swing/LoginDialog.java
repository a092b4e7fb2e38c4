/*
 * Builds a login form on ConvertDialog with a user name field and a password field, laid out as a
 * label grid beside a value grid, plus OK and Cancel buttons. The buttons pass control to
 * DialogOkListener and DialogCancelListener. getResult shows the dialog through the superclass and
 * then returns the result field as it stands once that call returns.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.shared.swing.ConvertDialog;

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
import javax.swing.border.EmptyBorder;

public final class LoginDialog
  extends ConvertDialog
{
  static {
    String[] buttonLabels = { "Connect", "Cancel" };
  }
  DialogResult result;
  JTextField userNameField;
  JTextField passwordField;
  
  public LoginDialog(JFrame mainFrame, String defaultUserName)
  {
    super(mainFrame, "Enter license information");
    
    JPanel labelPanel = new JPanel(false);
    labelPanel.setLayout(new GridLayout(0, 1, 0, 10));
    JPanel valuePanel = new JPanel(false);
    valuePanel.setLayout(new GridLayout(0, 1, 0, 10));
    
    JLabel label1 = new JLabel("User name or email address:   ", 2);
    label1.setFont(ConvertFrame.dialogFont);
    labelPanel.add(label1);
    this.userNameField = new JTextField("", 20);
    this.userNameField.setFont(ConvertFrame.dialogFont);
    // A null default name, or one of two characters or fewer, leaves the field empty.
    if ((defaultUserName != null) && (defaultUserName.length() > 2)) {
      this.userNameField.setText(defaultUserName);
    }
    valuePanel.add(this.userNameField);
    JLabel label2 = new JLabel("Password:   ", 2);
    label2.setFont(ConvertFrame.dialogFont);
    labelPanel.add(label2);
    // A JPasswordField masks typed characters, even though it is held through the JTextField type.
    this.passwordField = new JPasswordField("", 20);
    this.passwordField.setFont(ConvertFrame.dialogFont);
    valuePanel.add(this.passwordField);
    
    JPanel namePanel = new JPanel(false);
    // Axis 0 is BoxLayout.X_AXIS, which puts the label column left of the value column. Both grids
    // have one column and 10-pixel vertical gaps, so each label lines up with its field.
    namePanel.setLayout(new BoxLayout(namePanel, 0));
    namePanel.add(labelPanel);
    namePanel.add(valuePanel);
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(null);
    // FlowLayout alignment 2 is RIGHT, keeping the buttons at the right edge.
    buttonPanel.setLayout(new FlowLayout(2));
    
    JButton okButton = new JButton("OK");
    okButton.addActionListener(new DialogOkListener(this));
    okButton.setActionCommand("OK");
    buttonPanel.add(okButton);
    getRootPane().setDefaultButton(okButton);
    
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new DialogCancelListener(this));
    cancelButton.setActionCommand("Cancel");
    buttonPanel.add(cancelButton);
    buttonPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
    
    JPanel optionPanel = new JPanel();
    optionPanel.setLayout(new BorderLayout());
    optionPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
    optionPanel.add(namePanel, "Center");
    optionPanel.add(buttonPanel, "South");
    
    super.add(optionPanel);
  }
  
  /**
   * Reads result only after super.showDialog() returns.
   */
  public final DialogResult getResult()
  {
    super.showDialog();
    return this.result;
  }

  /**
   * Routes the superclass entry point through getResult. There is no recursion, because getResult
   * calls super.showDialog rather than this method.
   */
  @Override
  public final Object showDialog()
  {
    return getResult();
  }
}
