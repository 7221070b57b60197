/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.galrovan.controllers.common.baseControllers;

public interface HostActivityInterface {
}
