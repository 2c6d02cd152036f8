package com.zalmevel.onlinedebug.instrument.invoker;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * Wraps ServletInvocation.service(ServletRequest, ServletResponse) in an InvokerMethodAdapter.
 */
public class InvokerClassAdapter extends ClassAdapter {

  private static final String SERVICE_DESC = "(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V";

  public InvokerClassAdapter(ClassVisitor cv) {
    super(cv);
  }

  @Override
  public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
    MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
    if (mv != null && "service".equals(name) && SERVICE_DESC.equals(desc)) {
      return new InvokerMethodAdapter(mv, access, name, desc, signature, exceptions);
    }
    return mv;
  }
}
