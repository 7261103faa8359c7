// Stand-in name for the MoEngage SDK's UserGender: the SDK's enum stands in unnamed as Gender.
package com.moengage.core.model

typealias UserGender = unnamed.Gender
