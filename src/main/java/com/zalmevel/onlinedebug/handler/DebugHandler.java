/*
 * Static entry points that forward to the DebugTracker stored for the current thread, and do
 * nothing when the thread has none. invokerBefore and invokerAfter must be called in pairs. They
 * keep a per-thread stack of DebugInvoker so that nested requests each close their own invoker,
 * and the stack is dropped once it empties. pushVarArg and recordArgs collect argument values and
 * then hand them over as one array.
 */
package com.zalmevel.onlinedebug.handler;

import com.zalmevel.onlinedebug.ThreadVar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DebugHandler {
	public static final void putPageParam(String path, Map params) {
		DebugTracker tracker = ThreadVar.tracker.get();
		if (tracker != null) {
			tracker.putPageParam(path, params);
		}
	}

	/**
	 * args[0] and args[1] are passed on as the request and the response.
	 */
	public static final void invokerBefore(Object[] args){
		LinkedList<DebugInvoker> stack = ThreadVar.invokers.get();
		if(stack==null){
			stack = new LinkedList<DebugInvoker>();
			ThreadVar.invokers.set(stack);
		}
		DebugInvoker debugInvoker=new DebugInvoker();
		stack.push(debugInvoker);
		debugInvoker.before(args[0],args[1]);
	}
	
	public static final void invokerAfter(Object[] args){
		LinkedList<DebugInvoker> stack = ThreadVar.invokers.get();
		if(stack==null){
			System.out.println("no way!");
		}
		// Pops the invoker pushed by the matching invokerBefore, so inner calls finish before
		// outer ones.
		DebugInvoker debugInvoker=stack.pop();
		debugInvoker.after(args[0],args[1]);
		
		if(stack.size()==0){
			ThreadVar.invokers.remove();
		}
	}
	
	public static final void touchLine(String className, int lineNumber) {
		DebugTracker tracker = ThreadVar.tracker.get();
		if (tracker != null) {
			tracker.touchLine(className, lineNumber);
		}
	}

	/**
	 * Each argument goes both onto a LIFO stack for popVarArg and, in call order, into a list for
	 * recordArgs. The two lists are always created together.
	 */
	public static final void pushVarArg(Object arg) {
		LinkedList stack = ThreadVar.methodArgs.get();
		List inOrder = ThreadVar.methodArgsInOrder.get();
		if (stack == null) {
			stack = new LinkedList();
			ThreadVar.methodArgs.set(stack);
			inOrder = new ArrayList();
			ThreadVar.methodArgsInOrder.set(inOrder);
		}
		stack.push(arg);
		inOrder.add(arg);
	}

	/**
	 * Takes the most recent argument from the stack only. The in-order list still holds it, so
	 * after pushing a then b, this returns b while recordArgs later passes [a, b].
	 */
	public static final Object popVarArg() {
		LinkedList stack = ThreadVar.methodArgs.get();
		return stack.pop();
	}

	public static final void recordArgs(String method,String className, int lineNumber) {
		List inOrder = ThreadVar.methodArgsInOrder.get();
		if (inOrder == null) {
			return;
		}
		// Both thread-locals are cleared before forwarding, even when there is no tracker, so the
		// next call starts from empty lists.
		Object[] varArgs = inOrder.toArray();
		ThreadVar.methodArgs.remove();
		ThreadVar.methodArgsInOrder.remove();
		DebugTracker tracker = ThreadVar.tracker.get();
		if (tracker != null) {
			tracker.recordArgs(varArgs, method, className, lineNumber);
		}
	}

	public static final void recordVar(Object value, Object self, Object[] args,
			String className, int lineNumber) {
		DebugTracker tracker = ThreadVar.tracker.get();
		if (tracker != null) {
			tracker.recordVar(value, self, args, className, lineNumber);
		}
	}

	public static final void recordParameter(String value,Object[] key) {
		DebugTracker tracker = ThreadVar.tracker.get();
		if (tracker != null) {
			tracker.recordParameter(value,key);
		}
	}

	public static final void recordParameters(String[] values,Object[] key) {
		DebugTracker tracker = ThreadVar.tracker.get();
		if (tracker != null) {
			tracker.recordParameters(values,key);
		}
	}
}
