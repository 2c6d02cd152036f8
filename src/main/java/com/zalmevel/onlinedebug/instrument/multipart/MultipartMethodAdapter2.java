/*
 * Rewrites a method so that, just before each return carrying a value, it duplicates the top of
 * the operand stack, pushes an Object[] holding the method's arguments and emits a static call to
 * DebugHandler.recordParameters. Void returns and exits by throw are left untouched.
 */
package com.zalmevel.onlinedebug.instrument.multipart;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;

/**
 * 方法级 MethodVisitor（体内）
 *
 */
public class MultipartMethodAdapter2 extends AdviceAdapter {
	private static final String DEBUG_HANDLER_CLASS = "com/zalmevel/onlinedebug/handler/DebugHandler";
	private static final Type OBJECT_TYPE = Type.getObjectType("java/lang/Object");
	protected MultipartMethodAdapter2(final MethodVisitor mv, int access, String name, String desc, String signature, String[] exceptions) {
		super(mv, access, name, desc);
		
	}

	@Override	
	protected void onMethodExit(int opcode) {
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
        }
		// The switch sets type only for IRETURN, LRETURN, FRETURN, DRETURN and ARETURN, and type
		// is used for nothing but this test.
		if(type != null){
            dup();
            loadArgArray();//加载参数
            // Same as MultipartMethodAdapter except the target is recordParameters, whose first
            // parameter is String[].
            mv.visitMethodInsn(INVOKESTATIC, DEBUG_HANDLER_CLASS, "recordParameters", "([Ljava/lang/String;[Ljava/lang/Object;)V");
		}
		// The inserted call is emitted before AdviceAdapter's own exit handling.
		super.onMethodExit(opcode);
	}
}
