/*
 * Handles OK in the FID picker by copying any chosen entry into the caller's field and then
 * disposing the dialog. If the field started shorter than four characters and nothing was chosen,
 * it first shows an information prompt offering the FAQ. The prompt appears only while the
 * "nofidwarning" preference is unset.
 */
package com.dalmezo.convert.swing;

import javax.swing.JButton;

final class OkListener2 implements java.awt.event.ActionListener{
	private FidPickerDialog	dialog;

	OkListener2(FidPickerDialog frame) {
		dialog = frame;
	}
	
	@Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
	    if(dialog.selection!=null){
			dialog.fidField.setText(dialog.selection);
		}
		
		// warn once when no FID was chosen
		if(dialog.initialText.length()<4&&dialog.selection==null){
			if (dialog.settings != null&&!dialog.settings.getBoolean("nofidwarning", false)) {
				JButton faqLink = new JButton("See FAQ");
				faqLink.addActionListener(new FaqLinkListener(dialog.institution));
				faqLink.setFont(Fonts.button);

				// Index 0 is the opt-out, so only that choice stores the preference; the FAQ
				// button is also the default option.
				Object[] options = { "Don't show this message again", faqLink, "OK", };
				javax.swing.UIManager.put("OptionPane.messageFont",new javax.swing.plaf.FontUIResource(Fonts.text));
				javax.swing.UIManager.put("OptionPane.buttonFont",new javax.swing.plaf.FontUIResource(Fonts.button));
				int option = javax.swing.JOptionPane.showOptionDialog(dialog.getContentPane(),
				    "If your bank is not listed by "+dialog.institution+", it's easy to use a different bank.\nPlease read the FAQ about "+dialog.institution+" FID's for more information.",
				        "Important", javax.swing.JOptionPane.YES_NO_CANCEL_OPTION,javax.swing.JOptionPane.INFORMATION_MESSAGE, null, options,
				        faqLink);
				if (option == 0 && dialog.settings != null) dialog.settings.putBoolean("nofidwarning", true);
				dialog.dispose();
				// Returning here avoids reaching the second dispose below.
				return;
			}
		}
		dialog.dispose();
    }
}
