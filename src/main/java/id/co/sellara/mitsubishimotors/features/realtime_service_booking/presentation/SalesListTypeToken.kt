/*
 * Gson type token capturing List<Sales> so Gson keeps the element type when reading that list.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import com.google.gson.reflect.TypeToken
import id.co.sellara.mitsubishimotors.features.servicebooking.model.Sales

class SalesListTypeToken : TypeToken<List<Sales>>()
