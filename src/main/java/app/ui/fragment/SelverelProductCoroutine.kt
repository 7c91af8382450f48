package app.ui.fragment

import app.privotor.catalog.PrivotorProduct
import app.privotor.catalog.PrivotorResponse

// Passes the matching Selverel product, if any, to the callback.
fun selverelProductCoroutine(selverelResponse: PrivotorResponse?, product: String, callback: (PrivotorProduct) -> Unit) {
    // Nothing is called when there is no response or when no product matches.
    selverelResponse ?: return
    callback(selverelResponse.findProduct(product, null) ?: return)
}
