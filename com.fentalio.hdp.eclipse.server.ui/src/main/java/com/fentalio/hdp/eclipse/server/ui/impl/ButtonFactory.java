package com.fentalio.hdp.eclipse.server.ui.impl;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the buttons of the pages and dialogs, at least as wide as a standard dialog button.
 */
final class ButtonFactory {

  static final ButtonFactory INSTANCE = new ButtonFactory();

  /**
   * Shared by all buttons and filled once from the first parent's dialog font. Later buttons
   * reuse it even when their parent uses a different font.
   */
  private static FontMetrics fontMetrics;

  static Button createButton(final Composite parent, final String label) {
    return createButton(parent, label, SWT.PUSH);
  }

  static Button createButton(final Composite parent, final String label, final int style) {
    final Button button = new Button(parent, style);
    button.setText(label);

    // The GC is disposed right after reading the metrics because it holds a native graphics
    // resource.
    if (fontMetrics == null) {
      // Metrics come from the first parent only, so later dialogs reuse them.
      final GC gc = new GC(parent);
      gc.setFont(JFaceResources.getDialogFont());
      fontMetrics = gc.getFontMetrics();
      gc.dispose();
    }

    final GridData data =
        new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_END);
    // Converts dialog units to pixels with the average character width. For example, 61 DLUs at 8
    // px gives (61*8+2)/4 = 122 px.
    final int defaultMinimumWidth =
        Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
    // Buttons are at least the standard dialog button width. For example, a label wider than
    // that in pixels keeps its natural size.
    data.widthHint = Math.max(defaultMinimumWidth, button.computeSize(SWT.DEFAULT, SWT.DEFAULT,
        true).x);
    button.setLayoutData(data);
    return button;
  }

  static Button createStyledButton(final Composite parent, final String label, final int style) {
    return createButton(parent, label, style);
  }
}
