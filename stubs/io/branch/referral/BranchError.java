/* Stand-in for the Branch SDK's error type (see Branch.java). */
package io.branch.referral;

public class BranchError {
  private final String message;
  private final int errorCode;

  public BranchError(String message, int errorCode) {
    this.message = message;
    this.errorCode = errorCode;
  }

  public String getMessage() {
    return message;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
