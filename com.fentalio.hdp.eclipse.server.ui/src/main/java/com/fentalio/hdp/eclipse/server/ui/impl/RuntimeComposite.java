/*
 * Base composite for runtime wizard pages. It binds a runtime working copy through its adapter,
 * records whether that runtime is read-only, and turns validation statuses into wizard messages.
 * Subclasses use the protected fields set by setRuntime and report their results through
 * checkStatus, which ends every call by asking the wizard to update.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.server.IHdpRuntimeWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUIPlugin;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpWizardHandle;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;

/**
 * Base for wizard pages that edit a runtime. Constructing it sets the wizard title, description
 * and image; subclasses supply isValid and validate.
 */
abstract class RuntimeComposite extends Composite
{
   private static final transient HdpUILogger logger = new HdpUILogger(RuntimeComposite.class);
   protected Composite parent;
   protected IHdpWizardHandle wizardHandle;
   protected IRuntimeWorkingCopy runtimeWorkingCopy;
   protected IHdpRuntimeWorkingCopy hdpRuntime;
   /**
    * Read once from the engine when the composite is built.
    */
   protected boolean windowed;
   /**
    * Set from the adapted runtime in setRuntime; it keeps its previous value when null or an
    * unadaptable runtime is passed.
    */
   protected boolean readOnly;

   public RuntimeComposite( Composite parent, IHdpWizardHandle wizardHandle )
   {
      super(parent, SWT.NONE);
      this.parent = parent;
      this.wizardHandle = wizardHandle;
      this.windowed = IHdpEngine.API.isWindow();
      wizardHandle.setTitle(Messages.RuntimeComposite_wizardTitle);
      wizardHandle.setDescription(Messages.RuntimeComposite_wizardDescription);
      wizardHandle.setImageDescriptor(HdpUIPlugin.getImageDescriptor(HdpUIPlugin.__IMG_WIZ_HADOOP));
   }

   public abstract boolean isValid();

   public abstract void validate();

   public final IHdpRuntimeWorkingCopy getHdpRuntime()
   {
      return hdpRuntime;
   }

   public void setRuntime( final IRuntimeWorkingCopy runtime )
   {
      logger.log( HdpLogger.FINEST, "setRuntime", "start");
      // Both references are cleared first, so a null runtime, or one without the adapter, leaves
      // the page with no runtime rather than the previous one.
      this.runtimeWorkingCopy = null;
      this.hdpRuntime = null;
      if( runtime != null )
      {
         this.hdpRuntime = (IHdpRuntimeWorkingCopy) runtime.loadAdapter(IHdpRuntimeWorkingCopy.class, null);
         if( this.hdpRuntime != null )
         {
            // The working copy is kept only when the adapter exists, so it is non-null exactly
            // when hdpRuntime is.
            this.runtimeWorkingCopy = runtime;
            this.readOnly = hdpRuntime.isReadOnly(); 
            logger.log( HdpLogger.FINEST, "setRuntime", "_hdpRuntimeWC set");            
         }
         else
         {
            logger.log( HdpLogger.SEVERE, "setRuntime", "_hdpRuntimeWC is null, _runtimeWC: " + runtime.getClass().getName());
         }
      }
      logger.log( HdpLogger.FINEST, "setRuntime", "end");
   }

   public final void checkStatus( 
      final IStatus status, 
      final boolean showReadOnly )
   {
      // A null status is logged as OK with the message "null".
      String sev = Integer.toString(IStatus.OK);
      String msg = "null";
      if( status != null )
      {
         sev = Integer.toString(status.getSeverity());
         msg = status.getMessage();
      }
      logger.log( HdpLogger.INFO, "validate", "runtime working status was (" + sev + ")" + msg );
      // Null and OK statuses clear the message, or show an information note when the runtime is
      // read-only and the caller asks for that note.
      if ( status == null || status.isOK() )
      {
         if( this.readOnly && showReadOnly )
         {
            logger.log( HdpLogger.INFO, "validate", "set readonly");
            wizardHandle.setMessage("readonly", IMessageProvider.INFORMATION);
         }
         else
         {
            wizardHandle.setMessage("", IMessageProvider.NONE);
         }
      } 
      else if (status.getSeverity() != IStatus.WARNING)
      {
         logger.log( HdpLogger.INFO, "validate", "set error");
         wizardHandle.setMessage(status.getMessage(), IMessageProvider.ERROR);
      }
      else
      {
         wizardHandle.setMessage(status.getMessage(), IMessageProvider.WARNING);
      }
      wizardHandle.update();
   }

   /**
    * Only ERROR severity fails; null, OK, INFO, WARNING and CANCEL statuses all count as
    * acceptable.
    */
   protected static boolean isAcceptable(final IStatus status )
   {
      if( status == null || status.getSeverity() != IStatus.ERROR )
      {
         return true;
      }
      return false;
   }
}
