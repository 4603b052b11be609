/*
 * Subclass of CryptoException with only a message. Handlers for CryptoException also receive it,
 * and a handler placed before them can single it out.
 */
package com.quatetix.device.socket;

import com.quatetix.device.crypto.CryptoException;

/**
 * 连接需要修复
 */
public class SocketRepairException extends CryptoException
{
  private static final long serialVersionUID = 1L;

  public SocketRepairException(String message)
  {
    super(message);
  }
}
