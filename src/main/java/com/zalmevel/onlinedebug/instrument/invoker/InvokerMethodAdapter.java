/*
 * Inserts calls into DebugHandler. Before each call to any method named doFilter, invokerBefore
 * receives the enclosing method's arguments as an Object[], and at each return or throw
 * invokerAfter receives them too.
 */
package com.zalmevel.onlinedebug.instrument.invoker;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.AdviceAdapter;

public class InvokerMethodAdapter extends AdviceAdapter {
  
  private static final String DEBUG_HANDLER_CLASS = "com/zalmevel/onlinedebug/handler/DebugHandler";
  
  protected InvokerMethodAdapter(MethodVisitor mv, int access, String name, String desc, String signature, String[] exceptions) {
    super(mv, access, name, desc);
  }

  @Override
  public void visitMethodInsn(int opcode, String owner, String name,String desc) {
    if ("doFilter".equals(name)) {
      // The array goes on top of doFilter's already pushed arguments and invokerBefore consumes
      // it, so the call sees its stack unchanged.
      loadArgArray();
      mv.visitMethodInsn(INVOKESTATIC, DEBUG_HANDLER_CLASS, "invokerBefore", "([Ljava/lang/Object;)V");
    }
        
    super.visitMethodInsn(opcode, owner, name, desc);
  }
  
  @Override
  protected void onMethodExit(int opcode) {
    loadArgArray();
    mv.visitMethodInsn(INVOKESTATIC, DEBUG_HANDLER_CLASS, "invokerAfter", "([Ljava/lang/Object;)V");
    super.onMethodExit(opcode);
  }

}
