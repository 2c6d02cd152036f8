/*
 * Holds the state of one instrumentation pass: the largest label offset reported so far, which
 * only grows until it is reset, and whether per-line touch calls are emitted.
 */
package com.zalmevel.onlinedebug.instrument;

public class InstrInfo {
  private int length = 0;
  private boolean isInstrLineTouch = true;

  public void setMethodLength(int length) {
    if(length>this.length)
      this.length = length;
  }
  
  public void resetMethodLength(){
    this.length = 0;
  }
 
  public int getMaxMethodLength(){
    return length;
  }

  public boolean isInstrLineTouch() {
    return isInstrLineTouch;
  }

  public void setInstrLineTouch(boolean isInstrLineTouch) {
    this.isInstrLineTouch = isInstrLineTouch;
  }
  
}
