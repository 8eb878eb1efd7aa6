/*
 * Lifecycle hooks of a stream flow run at three levels, the whole run, each input row and each
 * cycle, each able to throw.
 */
package com.ZalviVik.StreamFlow;

public abstract interface STStreamFlowInterface
  {
  public abstract void SetupForRun() throws Exception;
  public abstract void FinishRun() throws Exception;
  public abstract void SetupForInputRow() throws Exception;
  public abstract void FinishedInputRow() throws Exception;
  public abstract void SetupForCycle() throws Exception;
  public abstract void FinishCycle() throws Exception;
  }
