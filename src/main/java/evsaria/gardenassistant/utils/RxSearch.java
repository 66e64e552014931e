package evsaria.gardenassistant.utils;

import android.widget.SearchView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Turns a search view's query text into an Observable. Every change and every submit emits the
 * current text; debouncing and filtering are left to the caller.
 */
public class RxSearch {

    /**
     * Replaces the search view's query text listener. Submitting returns false, so the search
     * view still hides the keyboard.
     */
    public static Observable<String> fromSearchView(SearchView searchView) {
        final PublishSubject<String> subject = PublishSubject.create();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                subject.onNext(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                subject.onNext(newText);
                return true;
            }
        });

        return subject;
    }
}
