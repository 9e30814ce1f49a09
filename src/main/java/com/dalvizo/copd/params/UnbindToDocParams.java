/*
 * Carries only the doctor id for the unbind request.
 */
package com.dalvizo.copd.params;

public class UnbindToDocParams extends BaseParams {
  public String doctorId;

  public UnbindToDocParams(String doctorId) {
    this.doctorId = doctorId;
  }
}
