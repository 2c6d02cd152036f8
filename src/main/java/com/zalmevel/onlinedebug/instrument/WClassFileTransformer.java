/*
 * Decides at class load which classes to instrument and runs the rewrite. A class is rewritten
 * when it is under the weaver. package, is a JSP class, or has debug data marked for redefinition.
 * A class whose debug data is not so marked is left alone. The rewrite may run twice, the second
 * time without per-line touch calls, when a method grows too large.
 */
package com.zalmevel.onlinedebug.instrument;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.data.DebugData;
import com.zalmevel.onlinedebug.data.VarClassData;
import com.zalmevel.onlinedebug.data.VarLineData;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

public class WClassFileTransformer implements ClassFileTransformer {
  
  private DebugData debugData = null;

  public DebugData getDebugData() {
    return debugData;
  }

  public void setDebugData(DebugData debugData) {
    this.debugData = debugData;
  }

  @Override
  public byte[] transform(ClassLoader loader, String className,
      Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
      byte[] classfileBuffer) throws IllegalClassFormatException {
    
    // Classes from the bootstrap loader are not changed; returning null keeps the original bytes.
    if(loader==null) return null;

    String cn = className.replace('/', '.');
    if(cn.startsWith(DebugAgent.debugJspPrefix)) return null;
    
    if (cn.endsWith("__jsp")) {
      cn = cn.toLowerCase();
    }
    
    VarClassData<Integer, VarLineData> varClassData = null;
    if (debugData != null) {
      varClassData = debugData.getVarDataMap().get(cn);
    }
    
    // Example: weaver.Foo with no entry is rewritten, but with an entry whose isNeedRedefine is
    // false it is returned unchanged here.
    if(varClassData != null && !varClassData.isNeedRedefine()) return null;

    if (cn.startsWith("weaver.") || cn.endsWith("__jsp") || (varClassData != null && varClassData.isNeedRedefine())) {
      return transClassDef(cn, classfileBuffer);
    }
        
    return null;
  }

  private byte[] transClassDef(String className, byte[] buf) {
    InstrInfo instrInfo = new InstrInfo();
    ClassWriter writer = transClassDefPass(className, buf, instrInfo);

    // a method close to the bytecode size limit: retry without per-line touch calls
    if (instrInfo.getMaxMethodLength() + 8 > 45000) {
      instrInfo.setInstrLineTouch(false);
      instrInfo.resetMethodLength();
      writer = transClassDefPass(className, buf, instrInfo);
      if (instrInfo.getMaxMethodLength() > 45000) {
        System.out.println("One method of class:" + className + " is too large(" + instrInfo.getMaxMethodLength() + "), cannot instrument it");
        DebugAgent.logger.logError("One method of class:" + className + " is too large(" + instrInfo.getMaxMethodLength() + "), cannot instrument it");
        return null;
      }else{
        System.out.println("One method of class:" + className + " is too large(" + instrInfo.getMaxMethodLength() + "), only instrument var info");
        DebugAgent.logger.logError("One method of class:" + className + " is too large(" + instrInfo.getMaxMethodLength() + "), only instrument var info");
        return writer.toByteArray();
      }
    } else {
      System.out.println("reDefine=" + className + "(" + instrInfo.getMaxMethodLength() + ")");
      return writer.toByteArray();
    }
  }

  private ClassWriter transClassDefPass(String className, byte[] buf, InstrInfo instrInfo) {
    // A fresh reader and writer are made for each pass, so the second pass starts from the
    // original bytes; COMPUTE_MAXS recomputes the stack and local sizes grown by the added calls.
    ClassReader reader = new ClassReader(buf);
    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    DebugClassAdapter classAdapter = new DebugClassAdapter(writer, this, instrInfo);
    reader.accept(classAdapter, ClassReader.SKIP_FRAMES);
    return writer;
  }

}
