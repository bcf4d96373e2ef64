package com.elvalio.itelmobiledialer.recharge.authorizeNet;

import com.elvalio.itelmobiledialer.packages.PackageSelectionObject;

/**
 * Signs a payment server request: the MD5 of the nonce, the merchant id and the transaction key.
 */
final class AuthTokenGenerator {

  static String generate(String merchantId, String transactionKey, String nonce) {
    // Argument order matters: nonce first, then merchant id, then transaction key.
    return PackageSelectionObject.md5Hash(nonce, merchantId, transactionKey);
  }
}
