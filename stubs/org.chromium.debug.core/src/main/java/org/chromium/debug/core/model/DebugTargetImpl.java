// Stand-in for org.chromium.debug.core.model.DebugTargetImpl of the Chrome DevTools SDK's debug
// model: the debug target of one JavaScript VM, attached through a connection to a browser. The
// stand-in has no threads, suspension or breakpoints.
package org.chromium.debug.core.model;

import java.io.IOException;

import org.chromium.sdk.JavascriptVm;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * Attaches a debug target to one VM and tears it down, with most debug operations reporting
 * nothing or unsupported. attach asks the connection for a VM, attaches to it, registers its
 * detach with the guard for undo, wraps it in an embedder, builds the workspace bridge, runs the
 * callback and then fires the creation event. terminate and disconnect both detach the VM and
 * dispose the bridge, and a repeat call returns early.
 */
public class DebugTargetImpl extends DebugElement implements IDebugTarget {

	private final ILaunch launch;
	private final WorkspaceBridge.Factory bridgeFactory;
	private JavascriptVmEmbedder embedder;
	private WorkspaceBridge workspaceRelations;
	private volatile boolean disconnected;
	private volatile boolean terminated;

	public DebugTargetImpl(ILaunch launch, WorkspaceBridge.Factory bridgeFactory) {
		super(null);
		this.launch = launch;
		this.bridgeFactory = bridgeFactory;
	}

	/**
	 * Attaches to the VM the connection selects. False when the connection offers no VM. Steps to
	 * undo if the launch fails later are left with the guard; the callback runs once attached.
	 */
	public boolean attach(JavascriptVmEmbedder.ConnectionToRemote connection, DestructingGuard guard,
			Runnable attachCallback, IProgressMonitor monitor) throws CoreException {
		JavascriptVmEmbedder.VmConnector connector = connection.selectVm();
		if (connector == null) {
			return false;
		}
		final JavascriptVm vm;
		try {
			vm = connector.attach();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.chromium.debug.core", e.getMessage(), e)); //$NON-NLS-1$
		}
		guard.addValue(new Runnable() {
			@Override
			public void run() {
				vm.detach();
			}
		});
		embedder = new JavascriptVmEmbedder() {
			@Override
			public JavascriptVm getJavascriptVm() {
				return vm;
			}
		};
		workspaceRelations = bridgeFactory.attachedToVm(this, vm);
		if (attachCallback != null) {
			attachCallback.run();
		}
		fireCreationEvent();
		return true;
	}

	public JavascriptVmEmbedder getJavascriptEmbedder() {
		return embedder;
	}

	/** The bridge made when the target attached; null before. */
	public WorkspaceBridge getWorkspaceRelations() {
		return workspaceRelations;
	}

	public void setDisconnected(boolean disconnected) {
		this.disconnected = disconnected;
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public String getModelIdentifier() {
		return bridgeFactory.getDebugModelIdentifier();
	}

	@Override
	public String getName() throws DebugException {
		JavascriptVm vm = embedder == null ? null : embedder.getJavascriptVm();
		return vm instanceof org.chromium.sdk.BrowserTab ? ((org.chromium.sdk.BrowserTab) vm).getUrl()
				: "JavaScript VM"; //$NON-NLS-1$
	}

	@Override
	public IProcess getProcess() {
		return null;
	}

	@Override
	public IThread[] getThreads() throws DebugException {
		return new IThread[0];
	}

	@Override
	public boolean hasThreads() throws DebugException {
		return false;
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	@Override
	public boolean canTerminate() {
		return !terminated;
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public void terminate() throws DebugException {
		if (terminated) {
			return;
		}
		if (embedder != null) {
			embedder.getJavascriptVm().detach();
		}
		if (workspaceRelations != null) {
			workspaceRelations.dispose();
		}
		disconnected = true;
		terminated = true;
		fireTerminateEvent();
	}

	@Override
	public boolean canDisconnect() {
		return !disconnected;
	}

	@Override
	public void disconnect() throws DebugException {
		terminate();
	}

	@Override
	public boolean isDisconnected() {
		return disconnected;
	}

	@Override
	public boolean canResume() {
		return false;
	}

	@Override
	public boolean canSuspend() {
		return false;
	}

	@Override
	public boolean isSuspended() {
		return false;
	}

	@Override
	public void resume() throws DebugException {
		notSupported("resume", null); //$NON-NLS-1$
	}

	@Override
	public void suspend() throws DebugException {
		notSupported("suspend", null); //$NON-NLS-1$
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		notSupported("memory blocks", null); //$NON-NLS-1$
		return null;
	}
}
