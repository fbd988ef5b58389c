/*
 * Receives each completed projector request result on the SDK handler's thread.
 */
package com.zenrolor.ieulite;

public interface IEU_PJCDelegate
{
  boolean didReceivePjcResult(IEU_PJCResult result);
}
