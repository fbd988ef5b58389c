/*
 * Carries one native completion (function, error code, return value and native result handle) to
 * its delegate when run on the handler; the handle is freed through IEU_PJC when this object is
 * finalized.
 */
package com.zenrolor.ieulite;

public class IEU_PJCResult implements Runnable
{
  private IEU_PJCDelegate delegate;
  private byte[] byteHandle;
  private ProjectorFunction funcId;
  private int errorId;
  private int result;

  public IEU_PJCResult(IEU_PJCDelegate delegate, byte[] byteHandle, ProjectorFunction funcId, int errorId, int result)
  {
    this.delegate = delegate;
    this.byteHandle = byteHandle;
    this.funcId = funcId;
    this.errorId = errorId;
    this.result = result;
  }

  protected void finalize()
  {
    IEU_PJC.sharedPJC().deleteResult(byteHandle);
  }

  public int errorId()
  {
    return errorId;
  }

  public ProjectorFunction functionId()
  {
    return funcId;
  }

  public int result()
  {
    return result;
  }

  public void run()
  {
    delegate.didReceivePjcResult(this);
  }
}
