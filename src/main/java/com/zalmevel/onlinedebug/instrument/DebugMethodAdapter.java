/*
 * Rewrites a method's bytecode so that, on source lines that have debug data, values are copied
 * and passed to DebugHandler. These are values about to be stored in a field, local variable or
 * array element, values being returned, and the arguments of calls that have a matching entry. It
 * also emits touchLine calls at line starts and reports label offsets to InstrInfo, so the caller
 * can judge method size. visitLineNumber decides for each line whether recording is on, and the
 * other visit methods act only while it is.
 */
package com.zalmevel.onlinedebug.instrument;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.data.VarLineData;

import java.util.List;
import java.util.Map;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;

public class DebugMethodAdapter extends AdviceAdapter {
  
  private static final Type OBJECT_TYPE = Type.getObjectType("java/lang/Object");
  private static final String DEBUG_HANDLER_CLASS = "com/zalmevel/onlinedebug/handler/DebugHandler";
  
  private int debugLine = -1;
  private int curLine = -1;
  /**
   * True while the current line's instructions are recorded; it is set per line in visitLineNumber
   * and cleared at each method exit.
   */
  private boolean isStart = false;
  private int access;
  private DebugClassAdapter classAdapter = null;
  /**
   * Entries keyed by line number, the JSP line for JSP classes; while this is null, recording
   * stays off.
   */
  private Map<Integer, VarLineData> lineVar = null;
  private VarLineData var = null;
  private InstrInfo instrInfo;
  private boolean isFirstLine = true;

  protected DebugMethodAdapter(MethodVisitor mv, int access, String name, String desc, String signature, String[] exceptions, DebugClassAdapter classAdapter, InstrInfo instrInfo) {
    super(mv, access, name, desc);
    this.access = access;
    this.classAdapter = classAdapter;
    if(classAdapter.getDebugData()!=null){
      if(classAdapter.getClassName().endsWith("__jsp")){
        this.lineVar = classAdapter.getDebugData().getVarDataMap().get(classAdapter.getClassName().toLowerCase());
      }else{
        this.lineVar = classAdapter.getDebugData().getVarDataMap().get(classAdapter.getClassName());
      }
    }
    this.instrInfo = instrInfo;
  }

  @Override
  public void visitLineNumber(int line, Label start) {
    super.visitLineNumber(line, start);
    curLine = line;
    var = null;
   
    String cn = classAdapter.getClassName();
    int ln = line;
    // For a JSP class the Java line is mapped to its JSP line, and -1 means there is none, which
    // suppresses the touch call while line touching is on.
    if(cn.endsWith("__jsp")){
      cn = cn.toLowerCase();
      ln = DebugAgent.jsp2JavaLineMap.getJspLnByJavaLn(cn, line);
    }
    
    if(instrInfo.isInstrLineTouch()){
      if(ln != -1){
        mv.visitLdcInsn(classAdapter.getClassName());
        // The Java line is passed, not the mapped one, and SIPUSH holds a signed 16-bit value, so
        // lines are assumed to be at most 32767.
        mv.visitIntInsn(Opcodes.SIPUSH, line);
        mv.visitMethodInsn(INVOKESTATIC, DEBUG_HANDLER_CLASS, "touchLine", "(Ljava/lang/String;I)V");
      }
    }else{
      // line touching disabled: only mark the first line of the method
      if(isFirstLine){
        mv.visitLdcInsn(classAdapter.getClassName());
        mv.visitIntInsn(Opcodes.SIPUSH, line);
        mv.visitMethodInsn(INVOKESTATIC, DEBUG_HANDLER_CLASS, "touchLine", "(Ljava/lang/String;I)V");
        isFirstLine = false;
      }
    }
    
    if(lineVar!=null){
      var = lineVar.get(ln);
      if(var != null && !isStart) debugLine = line;
      if(line == debugLine) isStart = true;
      if(line != debugLine) isStart = false;
      
      if(var != null) {
        debugLine = line;
        isStart = true;
      }
    }
  }

  @Override
  public void visitFieldInsn(int opcode, String owner, String name,
      String desc) {
    if (isStart) {
      // The value to store is on top of the stack, above the object for PUTFIELD, so it is copied
      // before the store consumes it; field reads are not recorded.
      if (opcode == PUTFIELD || opcode == PUTSTATIC) {
        Type type = Type.getType(desc);
        invokerHandler(type);
      }
    }
    super.visitFieldInsn(opcode, owner, name, desc);
  }

  @Override
  public void visitVarInsn(int opcode, int varIndex) {
    if (isStart) {
      Type type = null;
      switch (opcode) {
      case ISTORE:
        type = Type.INT_TYPE;
        break;
      case LSTORE:
        type = Type.LONG_TYPE;
        break;
      case FSTORE:
        type = Type.FLOAT_TYPE;
        break;
      case DSTORE:
        type = Type.DOUBLE_TYPE;
        break;
      case ASTORE:
        type = OBJECT_TYPE;
        break;
      default:
        break;
      }
      if (type != null){
        invokerHandler(type);
      }
    }
    
    super.visitVarInsn(opcode, varIndex);
  }
  
  @Override
  public void visitInsn(int opcode) {
    if(isStart){
      Type type = null;
      // Array stores keep the value on top, above the array and index; BASTORE serves both byte
      // and boolean arrays, so both are recorded as bytes.
      switch (opcode) {
      case IASTORE:
        type = Type.INT_TYPE;
        break;
      case LASTORE:
        type = Type.LONG_TYPE;
        break;
      case FASTORE:
        type = Type.FLOAT_TYPE;
        break;
      case DASTORE:
        type = Type.DOUBLE_TYPE;
        break;
      case AASTORE:
        type = OBJECT_TYPE;
        break;
      case BASTORE:
        type = Type.BYTE_TYPE;
        break;
      case CASTORE:
        type = Type.CHAR_TYPE;
        break;
      case SASTORE:
        type = Type.SHORT_TYPE;
        break;
      default:
        break;
      }
      if(type != null){
        invokerHandler(type);
      }
    }
    super.visitInsn(opcode);
  }

  @Override
  protected void onMethodExit(int opcode) {
    // AdviceAdapter calls this before each return and athrow; a return value on top of the stack
    // is recorded, while void returns and throws record nothing but still end recording.
    if (isStart) {
      Type type = null;
      switch (opcode) {
      case IRETURN:
        type = Type.INT_TYPE;
        break;
      case LRETURN:
        type = Type.LONG_TYPE;
        break;
      case FRETURN:
        type = Type.FLOAT_TYPE;
        break;
      case DRETURN:
        type = Type.DOUBLE_TYPE;
        break;
      case ARETURN:
        type = OBJECT_TYPE;
        break;
      default:
        break;
      }
      if (type != null) {
        invokerHandler(type);
      }
      isStart = false;
    }
    super.onMethodExit(opcode);
  }
  
  @Override
  public void visitMethodInsn(int opcode, String owner, String name,String desc) {
    if (isStart) {
      // Arguments are recorded only if the line's entry has a key made of the called method's name
      // plus [0]; the call's receiver is not captured.
      List<String> varList = var.getLocal().get(name + "[0]");
      Type[] types = Type.getArgumentTypes(desc);
      if(varList != null && types.length > 0){
        // hand the call arguments to the handler, last one first as they come off the stack,
        // then push them back onto the stack
        for(int i=types.length-1; i>=0; i--){
          box(types[i]);
          mv.visitMethodInsn(INVOKESTATIC, DEBUG_HANDLER_CLASS, "pushVarArg", "(Ljava/lang/Object;)V");
        }
        
        for(int i=0; i<types.length; i++){
          mv.visitMethodInsn(INVOKESTATIC, DEBUG_HANDLER_CLASS, "popVarArg", "()Ljava/lang/Object;");
          // A one-character descriptor is a primitive, so the boxed value is unboxed, while
          // objects and arrays are cast back; the original order returns only if popVarArg yields
          // values in reverse of their push order.
          if(types[i].getDescriptor().length() == 1){
            unbox(types[i]);
          }else{
            checkCast(types[i]);
          }
        }
        mv.visitLdcInsn(name);
        mv.visitLdcInsn(classAdapter.getClassName());
        mv.visitIntInsn(Opcodes.SIPUSH, curLine);
        mv.visitMethodInsn(INVOKESTATIC, DEBUG_HANDLER_CLASS, "recordArgs", "(Ljava/lang/String;Ljava/lang/String;I)V");
      }
    }
        
    super.visitMethodInsn(opcode, owner, name, desc);
  }

  @Override
  public void visitLabel(Label label) {
    super.visitLabel(label);
    // The offset is read after super has placed the label and counts as the method's length so
    // far; InstrInfo keeps the largest value.
    instrInfo.setMethodLength(label.getOffset());
  }

  /**
   * Leaves the stack as it found it. The value is duplicated (both slots of a long or double), and
   * recordVar consumes the boxed copy along with this (null in static methods), the argument
   * array, the class name and the line. The original stays for the instruction that follows.
   */
  private void invokerHandler(Type type) {
    if (type.getSize() == 2) {
      dup2();
    } else {
      dup();
    }
    box(type);
    if ((access & ACC_STATIC) == 0) {
      loadThis();
    } else {
      mv.visitInsn(Opcodes.ACONST_NULL);
    }
    loadArgArray();
    mv.visitLdcInsn(classAdapter.getClassName());
    mv.visitIntInsn(Opcodes.SIPUSH, curLine);
    mv.visitMethodInsn(INVOKESTATIC, DEBUG_HANDLER_CLASS, "recordVar", "(Ljava/lang/Object;Ljava/lang/Object;[Ljava/lang/Object;Ljava/lang/String;I)V");
  }
}
