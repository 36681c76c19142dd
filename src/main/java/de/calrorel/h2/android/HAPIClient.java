/*
 * Declares a typed HTTP client for a remote API whose routes fall under three path prefixes:
 * infrastructure, rule and user management. The AWS API Gateway mobile connector SDK reads the
 * annotations at runtime to turn the interface into a working object. Each POST method serializes
 * its request object as the body, copies the credential string into the Authorization header,
 * sends the request and parses the reply into H2Response. The interface holds no state; the
 * generated client carries the endpoint and any SDK configuration. The execute method covers
 * requests that the annotated methods do not describe.
 */
package de.calrorel.h2.android;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

import de.calrorel.h2.android.model.H2Response;
import de.calrorel.h2.android.model.IInfrastructureManagementXacceptInvitationRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXaddNodeToPlaceRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXaddPlaceRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXflushHistoryRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXfreeGatewayRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXfreeNodeRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXgetAllGatewaysRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXgetDataEntryRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXgetGatewayOfNodeRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXgetGatewayRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXgetIntervalTypesRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXgetNodeRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXgetOwnerRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXgetPermissionsRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXgrantIDPPermissionsRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXinviteRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXnameGatewayRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXregisterGatewayRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXregisterNodeRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXremoveAllDataRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXremoveGatewayRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXremoveNodeFromPlaceRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXremoveNodeRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXremovePlaceRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXrenameNodeRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXrenamePlaceRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXrevokeInvitationRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXsendActionRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXsetGatewayTimezoneRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXsetPreferredNodeRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXtransferByCodeRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXtransferGatewayRequest;
import de.calrorel.h2.android.model.IInfrastructureManagementXtransferNodeRequest;
import de.calrorel.h2.android.model.IRuleManagementXacknowledgeAllRulesRequest;
import de.calrorel.h2.android.model.IRuleManagementXacknowledgeRuleRequest;
import de.calrorel.h2.android.model.IRuleManagementXgetAllNonAcknowledgeRulesRequest;
import de.calrorel.h2.android.model.IRuleManagementXgetAllRulesRequest;
import de.calrorel.h2.android.model.IRuleManagementXgetExceededRulesRequest;
import de.calrorel.h2.android.model.IRuleManagementXgetRuleRequest;
import de.calrorel.h2.android.model.IRuleManagementXremoveRuleRequest;
import de.calrorel.h2.android.model.IRuleManagementXsetRuleRequest;
import de.calrorel.h2.android.model.IUserManagementXaddFriendRequest;
import de.calrorel.h2.android.model.IUserManagementXauthenticateRequest;
import de.calrorel.h2.android.model.IUserManagementXgetMeRequest;
import de.calrorel.h2.android.model.IUserManagementXgetUserIdRequest;
import de.calrorel.h2.android.model.IUserManagementXgetUserNameRequest;
import de.calrorel.h2.android.model.IUserManagementXregisterAppServiceRequest;
import de.calrorel.h2.android.model.IUserManagementXregisterUserAppRequest;
import de.calrorel.h2.android.model.IUserManagementXremoveAppServiceRequest;
import de.calrorel.h2.android.model.IUserManagementXremoveFriendRequest;
import de.calrorel.h2.android.model.IUserManagementXremoveMeRequest;
import de.calrorel.h2.android.model.IUserManagementXremoveUserAppRequest;
import de.calrorel.h2.android.model.IUserManagementXsetLanguageRequest;

/**
 * Every operation path below is appended to the endpoint in this annotation, so moving the client
 * to another host or stage means changing this value. The interface has no implementation in the
 * code. The SDK builds a proxy whose handler reads each method's Operation annotation to pick the
 * path and HTTP verb.
 */
@Service(endpoint = "https://h2-api.example/productive")
public interface HAPIClient {
     /**
      * Convention shared by every POST method. The first argument has no Parameter annotation, so
      * the SDK sends it as the JSON request body. xcredentials is marked as a header parameter
      * named Authorization, so its string travels in that header. The call blocks until the reply
      * arrives and is parsed, so on Android it must run off the main thread.
      */
     @Operation(path = "/IInfrastructureManagement/acceptInvitation", method = "POST")
    H2Response iInfrastructureManagementAcceptInvitationPost(
            IInfrastructureManagementXacceptInvitationRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * Each place-related operation here and further down has its own request type. A field added
      * to one of these body classes therefore reaches only the route that uses that class.
      */
     @Operation(path = "/IInfrastructureManagement/addNodeToPlace", method = "POST")
    H2Response iInfrastructureManagementAddNodeToPlacePost(
            IInfrastructureManagementXaddNodeToPlaceRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The server matches the path string exactly. A Java method can be renamed without any effect
      * on the wire, but editing the path changes which route is called.
      */
     @Operation(path = "/IInfrastructureManagement/addPlace", method = "POST")
    H2Response iInfrastructureManagementAddPlacePost(
            IInfrastructureManagementXaddPlaceRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * This operation goes through the same POST-and-parse path as a plain lookup. Nothing in the
      * interface asks for confirmation, so any guard against accidental use has to sit in the
      * caller.
      */
     @Operation(path = "/IInfrastructureManagement/flushHistory", method = "POST")
    H2Response iInfrastructureManagementFlushHistoryPost(
            IInfrastructureManagementXflushHistoryRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The two free operations, this one and the next, differ only in path and body type. Mixing
      * up their request classes is a compile error, but mixing up the methods is not, because both
      * take a body plus the header string.
      */
     @Operation(path = "/IInfrastructureManagement/freeGateway", method = "POST")
    H2Response iInfrastructureManagementFreeGatewayPost(
            IInfrastructureManagementXfreeGatewayRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/freeNode", method = "POST")
    H2Response iInfrastructureManagementFreeNodePost(
            IInfrastructureManagementXfreeNodeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * Lookups such as this one also use POST rather than GET. Their selection data goes in the
      * request body, and they send the same Authorization header as the writes.
      */
     @Operation(path = "/IInfrastructureManagement/getAllGateways", method = "POST")
    H2Response iInfrastructureManagementGetAllGatewaysPost(
            IInfrastructureManagementXgetAllGatewaysRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/getDataEntry", method = "POST")
    H2Response iInfrastructureManagementGetDataEntryPost(
            IInfrastructureManagementXgetDataEntryRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The getGatewayOfNode and getGateway paths share a prefix, but each is a separate route.
      * Neither route falls back to the other, because paths are matched as whole strings.
      */
     @Operation(path = "/IInfrastructureManagement/getGatewayOfNode", method = "POST")
    H2Response iInfrastructureManagementGetGatewayOfNodePost(
            IInfrastructureManagementXgetGatewayOfNodeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/getGateway", method = "POST")
    H2Response iInfrastructureManagementGetGatewayPost(
            IInfrastructureManagementXgetGatewayRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/getIntervalTypes", method = "POST")
    H2Response iInfrastructureManagementGetIntervalTypesPost(
            IInfrastructureManagementXgetIntervalTypesRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/getNode", method = "POST")
    H2Response iInfrastructureManagementGetNodePost(
            IInfrastructureManagementXgetNodeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * Like every POST method here, the declared return type is the shared H2Response. The Java
      * type alone does not tell a caller which fields this operation fills.
      */
     @Operation(path = "/IInfrastructureManagement/getOwner", method = "POST")
    H2Response iInfrastructureManagementGetOwnerPost(
            IInfrastructureManagementXgetOwnerRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

    /**
     * Sends an OPTIONS request to the getPermissions path with no body and no Authorization
     * header. The return type is void, so the caller receives no parsed reply. Nothing in this
     * interface requires calling it before the POST method on the same path.
     */
    @Operation(path = "/IInfrastructureManagement/getPermissions", method = "OPTIONS")
    void iInfrastructureManagementGetPermissionsOptions();

     /**
      * Shares its path with the OPTIONS method above; only the verb in the Operation annotation
      * tells the two requests apart.
      */
     @Operation(path = "/IInfrastructureManagement/getPermissions", method = "POST")
    H2Response iInfrastructureManagementGetPermissionsPost(
            IInfrastructureManagementXgetPermissionsRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The credentials passed here go only into this request's header. The interface keeps no
      * record of granted permissions, so later calls must be given credentials again.
      */
     @Operation(path = "/IInfrastructureManagement/grantIDPPermissions", method = "POST")
    H2Response iInfrastructureManagementGrantIDPPermissionsPost(
            IInfrastructureManagementXgrantIDPPermissionsRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The invitation flow spans this route, acceptInvitation and revokeInvitation. They are
      * independent calls, so the interface enforces no order between them; any sequence the server
      * expects must be kept by the caller.
      */
     @Operation(path = "/IInfrastructureManagement/invite", method = "POST")
    H2Response iInfrastructureManagementInvitePost(
            IInfrastructureManagementXinviteRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/nameGateway", method = "POST")
    H2Response iInfrastructureManagementNameGatewayPost(
            IInfrastructureManagementXnameGatewayRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The registration routes for gateways and nodes take different body classes. Adding a field
      * to one registration type leaves the other untouched.
      */
     @Operation(path = "/IInfrastructureManagement/registerGateway", method = "POST")
    H2Response iInfrastructureManagementRegisterGatewayPost(
            IInfrastructureManagementXregisterGatewayRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/registerNode", method = "POST")
    H2Response iInfrastructureManagementRegisterNodePost(
            IInfrastructureManagementXregisterNodeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * A null credential string or body is handed to the SDK unchanged. The interface declares no
      * checks of its own on either argument.
      */
     @Operation(path = "/IInfrastructureManagement/removeAllData", method = "POST")
    H2Response iInfrastructureManagementRemoveAllDataPost(
            IInfrastructureManagementXremoveAllDataRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/removeGateway", method = "POST")
    H2Response iInfrastructureManagementRemoveGatewayPost(
            IInfrastructureManagementXremoveGatewayRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/removeNodeFromPlace", method = "POST")
    H2Response iInfrastructureManagementRemoveNodeFromPlacePost(
            IInfrastructureManagementXremoveNodeFromPlaceRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * removeNode and removeNodeFromPlace are distinct routes with distinct request types. The
      * longer path is not a variant of the shorter one on the client side.
      */
     @Operation(path = "/IInfrastructureManagement/removeNode", method = "POST")
    H2Response iInfrastructureManagementRemoveNodePost(
            IInfrastructureManagementXremoveNodeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/removePlace", method = "POST")
    H2Response iInfrastructureManagementRemovePlacePost(
            IInfrastructureManagementXremovePlaceRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The rename operations for nodes and places each use their own body type. Renaming gateways
      * goes through the nameGateway route above rather than a rename path.
      */
     @Operation(path = "/IInfrastructureManagement/renameNode", method = "POST")
    H2Response iInfrastructureManagementRenameNodePost(
            IInfrastructureManagementXrenameNodeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/renamePlace", method = "POST")
    H2Response iInfrastructureManagementRenamePlacePost(
            IInfrastructureManagementXrenamePlaceRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/revokeInvitation", method = "POST")
    H2Response iInfrastructureManagementRevokeInvitationPost(
            IInfrastructureManagementXrevokeInvitationRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * This operation uses the standard POST convention: a request body, the Authorization header
      * and an H2Response result. Whatever the body must contain is defined only by its request
      * class.
      */
     @Operation(path = "/IInfrastructureManagement/sendAction", method = "POST")
    H2Response iInfrastructureManagementSendActionPost(
            IInfrastructureManagementXsendActionRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The timezone value travels inside the request body. The interface does no parsing or
      * validation of it before sending.
      */
     @Operation(path = "/IInfrastructureManagement/setGatewayTimezone", method = "POST")
    H2Response iInfrastructureManagementSetGatewayTimezonePost(
            IInfrastructureManagementXsetGatewayTimezoneRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/setPreferredNode", method = "POST")
    H2Response iInfrastructureManagementSetPreferredNodePost(
            IInfrastructureManagementXsetPreferredNodeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * Three transfer routes follow, each with its own request type. Choosing the wrong method
      * sends a differently shaped body to a different path.
      */
     @Operation(path = "/IInfrastructureManagement/transferByCode", method = "POST")
    H2Response iInfrastructureManagementTransferByCodePost(
            IInfrastructureManagementXtransferByCodeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/transferGateway", method = "POST")
    H2Response iInfrastructureManagementTransferGatewayPost(
            IInfrastructureManagementXtransferGatewayRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IInfrastructureManagement/transferNode", method = "POST")
    H2Response iInfrastructureManagementTransferNodePost(
            IInfrastructureManagementXtransferNodeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * Rule operations sit under their own path prefix. They use the same body-plus-Authorization
      * convention and the same H2Response return type as the infrastructure group.
      */
     @Operation(path = "/IRuleManagement/acknowledgeAllRules", method = "POST")
    H2Response iRuleManagementAcknowledgeAllRulesPost(
            IRuleManagementXacknowledgeAllRulesRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IRuleManagement/acknowledgeRule", method = "POST")
    H2Response iRuleManagementAcknowledgeRulePost(
            IRuleManagementXacknowledgeRuleRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The path is sent exactly as written. Any change to its spelling has to match the server
      * route, even though the Java method name can be changed freely.
      */
     @Operation(path = "/IRuleManagement/getAllNonAcknowledgeRules", method = "POST")
    H2Response iRuleManagementGetAllNonAcknowledgeRulesPost(
            IRuleManagementXgetAllNonAcknowledgeRulesRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IRuleManagement/getAllRules", method = "POST")
    H2Response iRuleManagementGetAllRulesPost(
            IRuleManagementXgetAllRulesRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * Reading rule state needs credentials in the same way as changing it. Every operation in
      * this group takes the header string.
      */
     @Operation(path = "/IRuleManagement/getExceededRules", method = "POST")
    H2Response iRuleManagementGetExceededRulesPost(
            IRuleManagementXgetExceededRulesRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IRuleManagement/getRule", method = "POST")
    H2Response iRuleManagementGetRulePost(
            IRuleManagementXgetRuleRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * setRule and removeRule are separate POST routes. The interface provides no transaction or
      * batching, so a caller making several changes issues one request per change.
      */
     @Operation(path = "/IRuleManagement/removeRule", method = "POST")
    H2Response iRuleManagementRemoveRulePost(
            IRuleManagementXremoveRuleRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IRuleManagement/setRule", method = "POST")
    H2Response iRuleManagementSetRulePost(
            IRuleManagementXsetRuleRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * User operations use their own path prefix. They follow the same serialization and header
      * rules as the other two groups.
      */
     @Operation(path = "/IUserManagement/addFriend", method = "POST")
    H2Response iUserManagementAddFriendPost(
            IUserManagementXaddFriendRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * Even authentication takes the Authorization header parameter. The interface does not keep
      * any token found in the returned H2Response, so the caller must store whatever it needs and
      * pass it to later calls.
      */
     @Operation(path = "/IUserManagement/authenticate", method = "POST")
    H2Response iUserManagementAuthenticatePost(
            IUserManagementXauthenticateRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

    /**
     * Like the OPTIONS method on getPermissions, this one sends no body and no Authorization
     * header and returns nothing parsed. It stands apart from the POST method on the same path
     * below.
     */
    @Operation(path = "/IUserManagement/getMe", method = "OPTIONS")
    void iUserManagementGetMeOptions();

     /**
      * Shares its path with the OPTIONS method above; only the annotation's verb tells the two
      * requests apart.
      */
     @Operation(path = "/IUserManagement/getMe", method = "POST")
    H2Response iUserManagementGetMePost(
            IUserManagementXgetMeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * getUserId and getUserName are separate routes with separate body types. A conversion in
      * either direction takes one full request.
      */
     @Operation(path = "/IUserManagement/getUserId", method = "POST")
    H2Response iUserManagementGetUserIdPost(
            IUserManagementXgetUserIdRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IUserManagement/getUserName", method = "POST")
    H2Response iUserManagementGetUserNamePost(
            IUserManagementXgetUserNameRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The app-service and user-app routes each come as a register and remove pair with distinct
      * request classes. The client keeps nothing between the paired calls.
      */
     @Operation(path = "/IUserManagement/registerAppService", method = "POST")
    H2Response iUserManagementRegisterAppServicePost(
            IUserManagementXregisterAppServiceRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IUserManagement/registerUserApp", method = "POST")
    H2Response iUserManagementRegisterUserAppPost(
            IUserManagementXregisterUserAppRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IUserManagement/removeAppService", method = "POST")
    H2Response iUserManagementRemoveAppServicePost(
            IUserManagementXremoveAppServiceRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IUserManagement/removeFriend", method = "POST")
    H2Response iUserManagementRemoveFriendPost(
            IUserManagementXremoveFriendRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * As with every other route, this call returns an H2Response only once the server has
      * answered. Any local cleanup after it is left to the caller.
      */
     @Operation(path = "/IUserManagement/removeMe", method = "POST")
    H2Response iUserManagementRemoveMePost(
            IUserManagementXremoveMeRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     @Operation(path = "/IUserManagement/removeUserApp", method = "POST")
    H2Response iUserManagementRemoveUserAppPost(
            IUserManagementXremoveUserAppRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * The last annotated operation follows the same convention as the rest: a request-class body,
      * a credential string in the Authorization header and an H2Response result.
      */
     @Operation(path = "/IUserManagement/setLanguage", method = "POST")
    H2Response iUserManagementSetLanguagePost(
            IUserManagementXsetLanguageRequest body, @Parameter(name = "Authorization", location = "header") String xcredentials);

     /**
      * Has no Operation annotation, unlike every other method here. The caller builds the whole
      * ApiRequest (path, verb, headers and body) and receives the raw ApiResponse. Reading the
      * status and parsing the body are then up to the caller instead of being mapped into
      * H2Response.
      */
     ApiResponse execute(final ApiRequest request);
}
