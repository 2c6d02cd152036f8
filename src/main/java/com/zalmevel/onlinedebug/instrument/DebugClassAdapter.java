package com.zalmevel.onlinedebug.instrument;

import com.zalmevel.onlinedebug.data.DebugData;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * Class visitor of WClassFileTransformer: every method is rewritten by a DebugMethodAdapter.
 */
public class DebugClassAdapter extends ClassAdapter {

  private WClassFileTransformer transformer;
  private InstrInfo instrInfo;
  private String className;

  public DebugClassAdapter(ClassVisitor cv, WClassFileTransformer transformer, InstrInfo instrInfo) {
    super(cv);
    this.transformer = transformer;
    this.instrInfo = instrInfo;
  }

  @Override
  public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
    // internal name with slashes, kept dotted like the keys of the var map
    className = name.replace('/', '.');
    super.visit(version, access, name, signature, superName, interfaces);
  }

  @Override
  public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
    MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
    if (mv == null) {
      return null;
    }
    return new DebugMethodAdapter(mv, access, name, desc, signature, exceptions, this, instrInfo);
  }

  public String getClassName() {
    return className;
  }

  public DebugData getDebugData() {
    return transformer.getDebugData();
  }
}
