/*
 * Registration gateway where each suspend method sends one request object to the matching
 * RegisterDataSource call. It wraps every call in executeSafely from ApiCallHelper, which receives
 * the network state manager through the constructor.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.register.RegisterDataSource
import id.co.sellara.mitsubishimotors.features.register.model.PostRegValidation
import id.co.sellara.mitsubishimotors.features.register.model.PostRegister
import id.co.sellara.mitsubishimotors.features.register.model.PostRegisterOtp
import id.co.sellara.mitsubishimotors.features.register.model.PostRegisterSocialMedia
import id.co.sellara.mitsubishimotors.features.register.model.RegisterOtpModel
import id.co.sellara.mitsubishimotors.features.register.model.ValidationStatusRegisterModel

class RegisterRepository constructor(
    private val dataSource: RegisterDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {
    /**
     * The result type is inferred from executeSafely; the method names differ from the data-source
     * names, so match calls by the body.
     */
    suspend fun checkValidationOtp(postValidate: ValidationStatusRegisterModel) = executeSafely { dataSource.checkValidationOTP(postValidate) }
    suspend fun registerOtp(postOtp: PostRegisterOtp) =
        executeSafely { dataSource.otpRegister(postOtp) }

    /**
     * Sends the registration validation request through otpRegisterValidation, not the plain OTP
     * call above.
     */
    suspend fun registerValidation(postValidation: PostRegValidation) =
        executeSafely { dataSource.otpRegisterValidation(postValidation) }

    suspend fun register2(postRegister: PostRegister) =
        executeSafely { dataSource.register(postRegister) }

    /**
     * Social-media registration goes through registerSocial with its own request type.
     */
    suspend fun registerSocial2(postRegister: PostRegisterSocialMedia) =
        executeSafely { dataSource.registerSocial(postRegister) }
}
