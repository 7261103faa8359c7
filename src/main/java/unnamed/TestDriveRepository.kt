/*
 * Repository over TestDriveDataSource that passes each data source call as a lambda to
 * executeSafely from ApiCallHelper and returns the resulting ApiResult2. It keeps no state of its
 * own; the NetworkStateManager is only handed to the base class.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveDataSource
import id.co.sellara.mitsubishimotors.features.testdrive.model.QuestionnaireModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.testdrive.model.TdResponseModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDriveModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDrivePost

class TestDriveRepository(
    private val dataSource: TestDriveDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {

    suspend fun submitTestDrive2(
        id: String,
        testDrive: TestDrivePost,
    ): ApiResult2<TdResponseModel?> {
        // The request is wrapped in a lambda, so executeSafely controls when it is invoked.
        return  executeSafely(call = {dataSource.submitTestDrive(id, testDrive)})
    }

    /**
     * limit and offset default to 50 and 0, so callers may pass only appId and page. All four
     * values go to the data source unchanged.
     */
    suspend fun getListTestDrive(
        appId: String,
        limit: Int = 50,
        offset: Int = 0,
        page: Int,
    ): ApiResult2<List<TestDriveModel.Data?>?> {
       return executeSafely(call = {dataSource.getListTestDrive(appId, limit, offset, page)})
    }

    suspend fun getDetailTestDrive2(
        id: String,
        testDrive: Int,
    ): ApiResult2<TestDriveModel.Data?> {
        return executeSafely(call = {dataSource.getDetailTestDrive(id, testDrive)})
    }

    suspend fun submitQuestionnaire2(
        id: String,
        token: String,
        questionnaire: QuestionnairePost,
    ): ApiResult2<QuestionnaireModel?> {
        // The token is forwarded alongside the id and questionnaire to the data source's
        // requestQuestionnair.
        return executeSafely(call = {dataSource.requestQuestionnair(id, token, questionnaire)})
    }
}
