package ru.valvonex.framework.model.value;

/**
 * Определяет содержит ли некоторая ошибка определение о выполняемом в случае возникновения
 * данной ошибки поведении. Иногда очень удобно иметь такую обёртку вокруг стандартного
 * ошибочного типа с целью управления потоком выполнения.
 *
 */
public class RetrierErrorDetails<ErrorCode> {

    /** Является ли заданный код ошибки известным? */
    public final boolean IsKnownError;

    /** Код ошибки. */
    public final ErrorCode ErrorCode;

    /** Рекомендуется ли прервать итерации после возникновения данной ошибки? */
    public final boolean BreakIsNeeded;

    /**
     * Создаёт экземпляр заданных свойств.
     * @param isKnownError  Задаёт свойство {@link #IsKnownError}.
     * @param errorCode Задаёт свойство {@link #ErrorCode}.
     * @param breakIsNeeded Задаёт свойство {@link #BreakIsNeeded}.
     */
    public RetrierErrorDetails(
            final boolean isKnownError, final ErrorCode errorCode,
            final boolean breakIsNeeded) {
        // The three values are fixed at construction. BreakIsNeeded is a hint to the caller's
        // retry loop and is independent of IsKnownError.
        IsKnownError = isKnownError;
        ErrorCode = errorCode;
        BreakIsNeeded = breakIsNeeded;
    }
}
