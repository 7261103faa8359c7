/*
 * Passes an AccountMeta unchanged to AccountMetaBase and adds no members.
 */
package unnamed

class AccountMetaInstruction(accountMeta: AccountMeta): AccountMetaBase(accountMeta)
